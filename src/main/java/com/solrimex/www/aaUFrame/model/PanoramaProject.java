package com.solrimex.www.aaUFrame.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A scene folder: a local one is a row of the project table (_id, name, time), a cloud one comes
 * from the server's project list (id, title, thumb, date). Like PanoramaItem, every value lives in
 * the map, which is what gets written to the database.
 */
public class PanoramaProject {
    private final Map<String, Object> map;

    public PanoramaProject() {
        this(new HashMap<String, Object>());
    }

    public PanoramaProject(Map<String, Object> map) {
        this.map = map;
    }

    public PanoramaProject(Long id, String name, String thumb, String time) {
        this();
        map.put("_id", id);
        map.put("name", name);
        map.put("thumb", thumb);
        map.put("time", time);
    }

    public Map<String, Object> getMap() {
        return map;
    }

    /** Row id of a local project, or the server's id of a cloud project. */
    public long get_id() {
        return (Long) map.get("_id");
    }

    public long getId() {
        return get_id();
    }

    public String getName() {
        return (String) map.get("name");
    }

    public void setName(String name) {
        map.put("name", name);
    }

    /** Thumbnail URL of a cloud project; null for a local one. */
    public String getThumb() {
        return (String) map.get("thumb");
    }

    public String getTime() {
        return (String) map.get("time");
    }

    public void setTime(String time) {
        map.put("time", time);
    }

    @Override
    public String toString() {
        return "PanoramaProject" + map;
    }
}
