package unnamed;

/**
 * Lookup table for trigonometric operations.
 */
public final class TrigTables {

	//fixed point 22:10
	//using only one single table
	static public short[] quarterSine = {0, 17, 36, 53, 72, 89, 108, 125,
		142, 160, 178, 196, 213, 225, 248, 265, 283, 299, 316, 334, 350, 366, 384, 400, 417, 433, 448,
		465, 480, 495, 512, 527, 543, 558, 572, 588, 602, 616, 631, 644, 658, 672, 685, 698, 712, 724, 736,
		748, 761, 773, 784, 795, 807, 818, 828, 838, 849, 859, 868, 877, 887, 896, 904, 912, 920, 928, 935,
		942, 949, 956, 962, 968, 974, 979, 984, 989, 993, 997, 1001, 1005, 1008, 1012, 1014, 1017, 1019,
		1020, 1022, 1023, 1023, 1024, 1024};

	//you can see we use short to reduce memory consumption
	static public short[] inverseTable = new short[257];

	static public short[] cosTable;

	static public short[] sinTable;

	static public int[] cotTable;

	/**
	 * The tables are static but only filled here, so one instance must be built before cos, sin,
	 * cot or angleOf are used.
	 */
	public TrigTables() {
		super();
		initTables();
		initInverse();
	}

	private static void initTables() {

		cosTable = new short[360];
		sinTable = new short[360];
		cotTable = new int[360];

		for (int i = 0; i < 360; i++) {

			int coss = quarterCos(i);
			int sins = quarterSin(i);
			// Where sins is 0, cos << 10 is stored instead of dividing by zero.
			int cots = (sins != 0) ? ((coss << 10) / sins) : ((coss << 10));
			cosTable[i] = (short) coss;
			sinTable[i] = (short) sins;
			cotTable[i] = cots;

		}
	}

	/**
	 * Builds the inverse lookup used by angleOf, from ratio 0 up to 256.
	 */
	private static void initInverse() {

		//init from 0

		short j = 0;
		// cot(j) >> 2 brings the 22:10 value to the 8-bit scale of the ratio (a << 8) / b used by
		// angleOf. j rises at most one degree per step of i.
		int cut = cot(0);//slightly bad method, but it's only onetime initialization

		for (int i = 0; i <= 256; i++) {

			if (cut < i) {
				++j;
				cut = cot(j) >> 2;
				inverseTable[i] = j;
			} else {
				inverseTable[i] = j;
			}

		}
	}

	/*looks weird, but it flattens the big value or negative value before we jump into table*/
	static public int cos(int a) {
		// Negative angles are raised by whole turns before the modulo, e.g. -370 becomes -10, then
		// 350.
		while (a < 0) {
			a += 360;
		}
		int b = a % (360);
		return cosTable[b];
	}

	static public int sin(int a) {
		while (a < 0) {
			a += 360;
		}
		int b = a % (360);
		return sinTable[b];
	}

	static public int cot(int a) {
		while (a < 0) {
			a += 360;
		}
		int b = a % (360);
		return cotTable[b];
	}

	/**
	 * a must be 0 to 359. Angles past 90 are mirrored into quarterSine indexes 0 to 90.
	 */
	private static int quarterCos(int a) {
		if (a > 270) {
			return -quarterSine[90 - (a - 270)];
		} else if (a > 180) {
			return -quarterSine[a - 180];
		} else if (a > 90) {
			return quarterSine[90 - (a - 90)];
		} else {
			return quarterSine[a];
		}
	}

	private static int quarterSin(int a) {
		if (a > 270) {
			return quarterSine[a - 270];
		} else if (a > 180) {
			return -quarterSine[90 - (a - 180)];
		} else if (a > 90) {
			return -quarterSine[a - 90];
		} else {
			return quarterSine[90 - a];
		}
	}

	/**
	 * Angle in degrees (0-359) of the vector (x, y), looked up in the inverse table.
	 */
	static public int angleOf(int x, int y) {

		int retAngle;

		if (x == 0 && y == 0) {
			return 0;
		}

		if (y <= 0) {

			if (x > 0) {
				//first quadrant
				if (x >= -y) {
					retAngle = (inverseTable[(-y << 8) / x]);
				} else {
					retAngle = (90 - inverseTable[(x << 8) / -y]);
				}
			} else {//x <= 0
				if (x > y) {
					retAngle = (90 + inverseTable[(x << 8) / (y)]);
				} else {//y >= x
					retAngle = (180 - (inverseTable[(y << 8) / x]));
				}
			}
		} else {//y > 0
			if (x >= 0) {
				//fourth quadrant
				if (x <= y) {
					retAngle = (270 + inverseTable[(x << 8) / (y)]);
				} else {
					retAngle = (360 - inverseTable[(y << 8) / x]);
				}
			} else {//x < 0
				if (-x >= y) {
					retAngle = (180 + inverseTable[(y << 8) / -x]);
				} else {
					retAngle = (270 - inverseTable[(-x << 8) / y]);
				}

			}
		}
		// 360 folds to 0, so results stay 0 to 359.
		return retAngle == 360 ? 0 : retAngle;
	}

	/**
	 * Position of the single set bit. It gives 0 for both 0 and 1, and -1 when more than one bit
	 * is set.
	 */
	static public int bitIndex(int bits) {

		if (bits == 0) {
			return 0;
		} else {
			int cnt = 0;
			int bb = 1;

			while (cnt < 32 && bits != bb) {
				bb = bb << 1;
				cnt++;
			}

			if (cnt == 32) {
				return -1;
			}

			return cnt;
		}
	}
}
