// Stand-in for the app's sign-in service (R.string.user_login, read by UserModel.login/parseLogin) and the panorama platform's sub-account list (PlatformChildUserBind); accepts the users it holds and refuses others.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.ServerStandIn.obj;

/**
 * Login: POST i.panocam.example/index.php?c=user&a=login, form user, pass (MD5 hex of the
 * password), device; answers {"status":"1","info":..,"results":{userid, username, company,
 * endtime, tel, swppss, avatar, home, openid}} or {"status":"0","info":reason}.
 * Sub-accounts: GET api.panorama.example/index.php/Api/Client/childrenList/page/P/PageSize/N
 * with query user, pass (MD5 hex), openid; answers {"status":1,"data":{"list":[{username, avatar,
 * openid, company, address, tel}],"count":..}} or {"status":0,"info":reason}.
 */
public class AccountArea implements ServerStandIn.Area {
    public static final String LOGIN_HOST = "i.panocam.example";
    public static final String PLATFORM_HOST = "api.panorama.example";
    static final String CHILDREN_PATH = "/index.php/Api/Client/childrenList";

    public static class Account {
        public final String userId, userName, password, company, tel, endTime, openId, address;
        public final Account parent;
        final int colour;

        Account(String userId, String userName, String password, String company, String tel, String endTime, String openId,
                String address, Account parent, int colour) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.company = company;
            this.tel = tel;
            this.endTime = endTime;
            this.openId = openId;
            this.address = address;
            this.parent = parent;
            this.colour = colour;
        }

        /** The plain password or its MD5 hex. */
        public boolean passwordMatches(String given) {
            return given != null && (given.equals(password) || given.equalsIgnoreCase(ServerStandIn.md5(ServerStandIn.utf8(password))));
        }

        public String avatarUrl() {
            return "http://" + LOGIN_HOST + "/avatar/" + userId + ".png";
        }

        public String homeUrl() {
            return "http://www.demo-pano.example/u/" + userName + ".htm";
        }

        /** The session token given at sign-in. */
        public String sessionToken() {
            return ServerStandIn.md5(ServerStandIn.utf8("session:" + userId + ":" + ServerStandIn.md5(ServerStandIn.utf8(password))));
        }
    }

    private final Map<String, Account> byName = new LinkedHashMap<>();

    public AccountArea() {
        Account demo = add(new Account("1001", "demo", "demo1234", "Demo Studio", "13800001001", "2030-12-31", "oPano1001demo", "Shanghai", null, 0x3366cc));
        add(new Account("1002", "demo-east", "east1234", "Demo Studio East", "13800001002", "2030-12-31", "oPano1002east", "Hangzhou", demo, 0xcc6633));
        add(new Account("1003", "demo-west", "west1234", "Demo Studio West", "13800001003", "2029-06-30", "oPano1003west", "Chengdu", demo, 0x33aa55));
    }

    private Account add(Account account) {
        byName.put(account.userName, account);
        return account;
    }

    public Account account(String userName) {
        return byName.get(userName);
    }

    public Account byOpenId(String openId) {
        for (Account a : byName.values()) {
            if (a.openId.equals(openId)) {
                return a;
            }
        }
        return null;
    }

    /** The account named userName when pass matches it, else null. */
    public Account authenticate(String userName, String pass) {
        Account a = userName == null ? null : byName.get(userName);
        return a != null && a.passwordMatches(pass) ? a : null;
    }

    public List<Account> children(Account parent) {
        List<Account> list = new ArrayList<>();
        for (Account a : byName.values()) {
            if (a.parent == parent) {
                list.add(a);
            }
        }
        return list;
    }

    @Override
    public ServerStandIn.Reply serve(ServerStandIn.Request q) {
        if (q.isHost(LOGIN_HOST) && q.path.startsWith("/avatar/") && q.path.endsWith(".png")) {
            String id = q.path.substring(8, q.path.length() - 4);
            for (Account a : byName.values()) {
                if (a.userId.equals(id)) {
                    return ServerStandIn.Reply.bytes("image/png", ServerStandIn.png(96, 96, a.colour));
                }
            }
            return ServerStandIn.Reply.notFound(q.path);
        }
        if (q.isHost(LOGIN_HOST) && q.path.equals("/index.php") && "user".equals(q.param("c")) && "login".equals(q.param("a"))) {
            return ServerStandIn.Reply.json(login(q.param("user"), q.param("pass")));
        }
        if (q.isHost(PLATFORM_HOST) && q.path.startsWith(CHILDREN_PATH)) {
            return ServerStandIn.Reply.json(children(q));
        }
        return null;
    }

    private Map<String, Object> login(String userName, String pass) {
        if (userName == null || userName.isEmpty() || pass == null || pass.isEmpty()) {
            return obj("status", "0", "info", "User name and password are required.");
        }
        Account a = byName.get(userName);
        if (a == null) {
            return obj("status", "0", "info", "No such user.");
        }
        if (!a.passwordMatches(pass)) {
            return obj("status", "0", "info", "Wrong password.");
        }
        return obj("status", "1", "info", "Signed in.", "results", obj("userid", a.userId, "username", a.userName,
                "company", a.company, "endtime", a.endTime, "tel", a.tel, "swppss", a.sessionToken(), "avatar", a.avatarUrl(),
                "home", a.homeUrl(), "openid", a.openId));
    }

    private Map<String, Object> children(ServerStandIn.Request q) {
        Account a = authenticate(q.param("user"), q.param("pass"));
        if (a == null || !a.openId.equals(q.param("openid"))) {
            return obj("status", 0, "info", "Not signed in.");
        }
        int[] page = PagePath.of(q.path);
        List<Account> all = children(a);
        List<Object> list = new ArrayList<>();
        for (int i = (page[0] - 1) * page[1]; i >= 0 && i < all.size() && list.size() < page[1]; i++) {
            Account c = all.get(i);
            list.add(obj("username", c.userName, "avatar", c.avatarUrl(), "openid", c.openId, "company", c.company,
                    "address", c.address, "tel", c.tel));
        }
        return obj("status", 1, "info", "", "data", obj("list", list, "count", all.size(), "page", page[0]));
    }

    /** Reads ".../page/P/PageSize/N..." of a path; page 1 of 20 when absent. */
    static class PagePath {
        static int[] of(String path) {
            int[] result = {1, 20};
            String[] parts = path.split("/");
            for (int i = 0; i + 1 < parts.length; i++) {
                try {
                    if (parts[i].equals("page")) {
                        result[0] = Math.max(1, Integer.parseInt(parts[i + 1]));
                    } else if (parts[i].equals("PageSize")) {
                        result[1] = Math.max(1, Integer.parseInt(parts[i + 1]));
                    }
                } catch (NumberFormatException e) {
                }
            }
            return result;
        }
    }
}
