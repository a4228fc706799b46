/*
 * Lists the sign-in platforms, each returning a fixed integer code from getCode, 1 through 8; the
 * codes are written out by hand, so reordering the constants leaves them unchanged.
 */
package com.zalveren.miaolive.third.login;

public enum Platform {

	QQ {
		@Override
		public int getCode() {
			return 1;
		}
	},
	WX {
		@Override
		public int getCode() {
			return 2;
		}
	},
	WB {
		@Override
		public int getCode() {
			return 3;
		}
	},
	PHONE {
		@Override
		public int getCode() {
			return 4;
		}
	},
	DRAGON {
		@Override
		public int getCode() {
			return 5;
		}
	},
	FB {
		@Override
		public int getCode() {
			return 6;
		}
	},

	TW {
		@Override
		public int getCode() {
			return 7;
		}
	},

	GOOGLE {
		@Override
		public int getCode() {
			return 8;
		}
	};

	public abstract int getCode();
}
