/*
 * Declares int event codes, each named after its decimal value, and one callback. onChannelEvent
 * receives a code, an untyped data object and optional string arguments.
 */
package com.solrimex.www.connect;

public interface ChannelEventListener {
	int CODE_2147483392 = 0x7FFFFF00;
	int CODE_0 = 0x0;
	int CODE_1 = 0x1;
	int CODE_2 = 0x2;
	int CODE_3 = 0x3;

	int CODE_6549 = 6549;
	int CODE_4 = 0x4;
	int CODE_5 = 0x5;
	int CODE_6 = 0x6;
	int CODE_7 = 0x7;
	int CODE_8 = 0x8;
	int CODE_9 = 0x9;
	int CODE_10 = 0xA;
	int CODE_133 = 0x85;
	int CODE_134 = 0x86;
	int CODE_2304 = 0x900;
	int CODE_2311 = 0x907;
	int CODE_2305 = 0x901;
	int CODE_2306 = 0x902;
	int CODE_2313 = 0x909;
	int CODE_2308 = 0x904;
	int CODE_2309 = 0x905;
	int CODE_2310 = 0x906;
	int CODE_1024 = 0x400;
	/**
	 * Equals CODE_1024, just as CODE_1_ALT and CODE_2_ALT equal CODE_1 and CODE_2, so no such pair
	 * can both be case labels in one switch.
	 */
	int CODE_1024_ALT = 0x400;
	int CODE_1025 = 0x401;
	int CODE_1026 = 0x402;
	int CODE_1_ALT = 0x1;
	int CODE_2_ALT = 0x2;
	int CODE_1543 = 0x607;
	int CODE_1544 = 0x608;
	int CODE_2072 = 0x818;
	int CODE_515 = 0x203;
	int CODE_514 = 0x202;
	int CODE_4865 = 0x1301;
	int CODE_772 = 0x304;

	int CODE_8280 = 8280;

	int CODE_8281 = 8281;
	int CODE_8279 = 8279;
	int CODE_11 = 0xB;
	int CODE_12 = 0xC;
	int CODE_13 = 0xD;
	int CODE_15 = 0xF;
	int CODE_16 = 0x10;
	int CODE_17 = 0x11;
	int CODE_18 = 0x12;
	int CODE_19 = 0x13;
	int CODE_20 = 0x14;
	int CODE_21 = 0x15;
	int CODE_22 = 0x16;
	int CODE_123456 = 0x1E240;
	int CODE_23 = 0x17;
	int CODE_32 = 0x20;
	int CODE_33 = 0x21;
	int CODE_34 = 0x22;
	int CODE_35 = 0x23;
	int CODE_36 = 0x24;
	int CODE_37 = 0x25;
	int CODE_38 = 0x26;
	int CODE_39 = 0x27;
	int CODE_128 = 0x80;
	int CODE_129 = 0x81;
	int CODE_130 = 0x82;
	int CODE_131 = 0x83;
	int CODE_132 = 0x84;
	int CODE_12289 = 0x3001;
	int CODE_12290 = 0x3002;

	/**
	 * args is varargs, so callers may pass zero or more strings; data must be cast by the
	 * receiver.
	 */
	void onChannelEvent(int event, Object data, String... args);
}
