/*
 * Supplies constant tables of integer attribute ids, plus named positions inside them; there are
 * no methods, only static initialisation. The ids fall into two numeric groups: small ones near
 * 16.8 million and large ones near 2.13 billion. Within an array the small ids come before the
 * large ones. An index constant belongs only to the array whose name it extends, so
 * attrs_010100d4_9[attrs_010100d4_9_index3] reads 2130903497. That same id sits at position 12 of
 * attrs_7f030050_29 and at position 0 of attrs_7f0301c9_1. The class is abstract and cannot be
 * instantiated directly, and final fixes each array reference but not its elements, so a write
 * into any array is seen by every reader.
 */
package app.resources;

/**
 * Attribute id arrays for styled attributes, with the indices into them.
 * Each array is named after its first attribute id and its length; the index
 * constants declared after an array point into that array.
 */
public abstract class ResourceIds {
	
	/**
	 * Its first element, 2130903120, is 0x7f030050 in decimal, and 29 is its element count.
	 * attrs_7f030050_6 starts with the same two ids, 2130903120 and 2130903128, so only the length
	 * suffix separates the two names. Changing the length of either array means renaming the field
	 * and every use of it.
	 */
	public static final int attrs_7f030050_29[] = new int[]{
		2130903120,
		2130903128,
		2130903129,
		2130903378,
		2130903379,
		2130903380,
		2130903381,
		2130903382,
		2130903383,
		2130903441,
		2130903464,
		2130903465,
		2130903497,
		2130903628,
		2130903636,
		2130903642,
		2130903643,
		2130903647,
		2130903667,
		2130903691,
		2130903824,
		2130903960,
		2130904020,
		2130904032,
		2130904033,
		2130904182,
		2130904186,
		2130904323,
		2130904337
	};
	
	/**
	 * Holds only 16842931 (0x010100b3). The same id opens attrs_010100b3_4, attrs_010100b3_7 and
	 * attrs_010100b3_36, so these four names differ only in their counts.
	 */
	public static final int attrs_010100b3_1[] = new int[]{
		16842931
	};
	
	/**
	 * Holds 16843071 alone; attrs_0101013f_13 starts with the same id and adds 16843072 at
	 * position 1.
	 */
	public static final int attrs_0101013f_1[] = new int[]{
		16843071
	};
	
	/**
	 * Has zero elements, so its name carries no first id. Its length is 0 and any subscript, even
	 * 0, throws ArrayIndexOutOfBoundsException.
	 */
	public static final int attrs_empty[] = new int[]{
	};
	
	/**
	 * Positions 0 and 1 match attrs_7f030050_29, but the arrays diverge after that. 2130903293 at
	 * position 2 is absent from the longer array, and 2130903628 is at position 3 here but at
	 * position 13 there.
	 */
	public static final int attrs_7f030050_6[] = new int[]{
		2130903120,
		2130903128,
		2130903293,
		2130903628,
		2130904186,
		2130904337
	};
	
	/**
	 * The two ids are 2130903530 (0x7f0301ea, which gives the name) and 2130903674, kept in
	 * ascending order.
	 */
	public static final int attrs_7f0301ea_2[] = new int[]{
		2130903530,
		2130903674
	};
	
	/**
	 * Opens with the small id 16842994 (0x010100f2), followed by seven large ids from 2130903199
	 * to 2130904128.
	 */
	public static final int attrs_010100f2_8[] = new int[]{
		16842994,
		2130903199,
		2130903202,
		2130903812,
		2130903813,
		2130903955,
		2130904120,
		2130904128
	};
	
	/**
	 * The first of its six small ids, 16843036, is 0x0101011c. attrs_0101011c_6_duplicate holds
	 * the same values in the same order but is a distinct array object. So == between the two is
	 * false while java.util.Arrays.equals is true, and a write into one leaves the other
	 * unchanged.
	 */
	public static final int attrs_0101011c_6[] = new int[]{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	
	/**
	 * Shares both its first id, 16842960, and its length, 2, with attrs_010100d0_2_to_7f03014f, so
	 * the _to_ part names its last id instead. Here 16843161 is 0x01010199; the other array ends
	 * with 2130903375, which is 0x7f03014f.
	 */
	public static final int attrs_010100d0_2_to_01010199[] = new int[]{
		16842960,
		16843161
	};
	
	/**
	 * Begins with 16843161, the same id that ends attrs_010100d0_2_to_01010199, then three higher
	 * small ids from 16843849 to 16843851.
	 */
	public static final int attrs_01010199_4[] = new int[]{
		16843161,
		16843849,
		16843850,
		16843851
	};
	
	/**
	 * Nine ids: three small ones (16842964, 16843919, 16844096) before six large ones. The
	 * constants below cover all nine positions.
	 */
	public static final int attrs_010100d4_9[] = new int[]{
		16842964,
		16843919,
		16844096,
		2130903497,
		2130903531,
		2130903801,
		2130903802,
		2130903803,
		2130904172
	};
	/**
	 * Each constant equals its own suffix number and is a subscript into attrs_010100d4_9 only.
	 * index0 reads 16842964, the id in the array's name, and index8 reads 2130904172, the last
	 * slot (length 9 minus 1). These are compile-time constants, so each caller gets the number
	 * copied in when it is compiled. After any renumbering, every class that uses them must be
	 * recompiled.
	 */
	public static final int attrs_010100d4_9_index0 = 0;
	public static final int attrs_010100d4_9_index1 = 1;
	public static final int attrs_010100d4_9_index2 = 2;
	public static final int attrs_010100d4_9_index3 = 3;
	public static final int attrs_010100d4_9_index4 = 4;
	public static final int attrs_010100d4_9_index5 = 5;
	public static final int attrs_010100d4_9_index6 = 6;
	public static final int attrs_010100d4_9_index7 = 7;
	public static final int attrs_010100d4_9_index8 = 8;
	
	/**
	 * Four ids starting at 2130904163 (0x7f030463). The id one below it, 2130904162, is the sole
	 * element of attrs_7f030462_1.
	 */
	public static final int attrs_7f030463_4[] = new int[]{
		2130904163,
		2130904164,
		2130904168,
		2130904169
	};
	
	/**
	 * Three consecutive ids, 2130903797 to 2130903799, so position k holds 2130903797 + k.
	 */
	public static final int attrs_7f0302f5_3[] = new int[]{
		2130903797,
		2130903798,
		2130903799
	};
	/**
	 * Values 0 to 2 span the whole array; index2 reads 2130903799, and subscript 3 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int attrs_7f0302f5_3_index0 = 0;
	public static final int attrs_7f0302f5_3_index1 = 1;
	public static final int attrs_7f0302f5_3_index2 = 2;
	
	/**
	 * Like attrs_empty, it has length 0 and no elements, but it is a separate object. An identity
	 * test with == sees the two as different arrays, while a content comparison sees them as
	 * equal.
	 */
	public static final int attrs_empty_duplicate[] = new int[]{
	};
	
	/**
	 * 16843033 (0x01010119) is followed by three large ids. The adjacent pair 2130904320 and
	 * 2130904321 sits at positions 2 and 3.
	 */
	public static final int attrs_01010119_4[] = new int[]{
		16843033,
		2130904151,
		2130904320,
		2130904321
	};
	
	/**
	 * 16843074 is 0x01010142. The same id is at position 2 of attrs_01010124_14, so its position
	 * depends on which array is read.
	 */
	public static final int attrs_01010142_4[] = new int[]{
		16843074,
		2130904314,
		2130904315,
		2130904316
	};
	
	/**
	 * Seven small ids. Its first, 16842804 (0x01010034), also opens seven other arrays here: the
	 * _9, _13, _22, _29 and _42 arrays and the two _3_to_ arrays.
	 */
	public static final int attrs_01010034_7[] = new int[]{
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667
	};
	
	/**
	 * 22 ids: 16842804 first, then 21 large ones. 2130903605 and 2130903614 sit at positions 16
	 * and 17, and 2130904229 and 2130904284 at 20 and 21. attrs_01010095_16 holds the same four
	 * ids at positions 12 to 15.
	 */
	public static final int attrs_01010034_22[] = new int[]{
		16842804,
		2130903113,
		2130903114,
		2130903115,
		2130903116,
		2130903117,
		2130903477,
		2130903478,
		2130903479,
		2130903480,
		2130903482,
		2130903483,
		2130903484,
		2130903485,
		2130903501,
		2130903569,
		2130903605,
		2130903614,
		2130903721,
		2130903805,
		2130904229,
		2130904284
	};
	
	/**
	 * The largest array, with 127 ids: 16842839 (0x01010057) and 16842926, then 125 large ones. No
	 * index constants follow it. An insertion anywhere shifts every later position and changes the
	 * _127 suffix.
	 */
	public static final int attrs_01010057_127[] = new int[]{
		16842839,
		16842926,
		2130903043,
		2130903044,
		2130903045,
		2130903046,
		2130903047,
		2130903048,
		2130903049,
		2130903050,
		2130903051,
		2130903052,
		2130903053,
		2130903054,
		2130903055,
		2130903057,
		2130903058,
		2130903059,
		2130903060,
		2130903061,
		2130903062,
		2130903063,
		2130903064,
		2130903065,
		2130903066,
		2130903067,
		2130903068,
		2130903069,
		2130903070,
		2130903071,
		2130903072,
		2130903073,
		2130903074,
		2130903075,
		2130903081,
		2130903087,
		2130903088,
		2130903089,
		2130903090,
		2130903111,
		2130903172,
		2130903191,
		2130903192,
		2130903193,
		2130903194,
		2130903195,
		2130903204,
		2130903205,
		2130903239,
		2130903250,
		2130903306,
		2130903307,
		2130903308,
		2130903310,
		2130903311,
		2130903312,
		2130903313,
		2130903338,
		2130903340,
		2130903362,
		2130903393,
		2130903461,
		2130903462,
		2130903463,
		2130903467,
		2130903472,
		2130903490,
		2130903491,
		2130903494,
		2130903495,
		2130903496,
		2130903642,
		2130903660,
		2130903808,
		2130903809,
		2130903810,
		2130903811,
		2130903814,
		2130903815,
		2130903816,
		2130903817,
		2130903818,
		2130903819,
		2130903820,
		2130903821,
		2130903822,
		2130903989,
		2130903990,
		2130903991,
		2130904019,
		2130904021,
		2130904040,
		2130904042,
		2130904043,
		2130904044,
		2130904089,
		2130904092,
		2130904093,
		2130904094,
		2130904138,
		2130904139,
		2130904193,
		2130904252,
		2130904254,
		2130904255,
		2130904256,
		2130904258,
		2130904259,
		2130904260,
		2130904261,
		2130904272,
		2130904273,
		2130904340,
		2130904341,
		2130904343,
		2130904344,
		2130904395,
		2130904409,
		2130904410,
		2130904411,
		2130904412,
		2130904413,
		2130904414,
		2130904415,
		2130904416,
		2130904417,
		2130904418
	};
	
	/**
	 * 27 ids beginning with 2130903109 (0x7f030045). Positions 2 to 6 hold 2130903132 to
	 * 2130903136 and positions 7 to 17 hold 2130903138 to 2130903148. Because that run skips
	 * 2130903137, a position cannot be computed from the first id.
	 */
	public static final int attrs_7f030045_27[] = new int[]{
		2130903109,
		2130903121,
		2130903132,
		2130903133,
		2130903134,
		2130903135,
		2130903136,
		2130903138,
		2130903139,
		2130903140,
		2130903141,
		2130903142,
		2130903143,
		2130903144,
		2130903145,
		2130903146,
		2130903147,
		2130903148,
		2130903644,
		2130903645,
		2130903718,
		2130903884,
		2130903888,
		2130903967,
		2130903969,
		2130904392,
		2130904393
	};
	/**
	 * Constants cover every position from 0 to 26, so index26 is the last valid slot (27 minus 1).
	 * As a check, index17 reads 2130903148, and index18 reads 2130903644, the first id after that
	 * run.
	 */
	public static final int attrs_7f030045_27_index0 = 0;
	public static final int attrs_7f030045_27_index1 = 1;
	public static final int attrs_7f030045_27_index2 = 2;
	public static final int attrs_7f030045_27_index3 = 3;
	public static final int attrs_7f030045_27_index4 = 4;
	public static final int attrs_7f030045_27_index5 = 5;
	public static final int attrs_7f030045_27_index6 = 6;
	public static final int attrs_7f030045_27_index7 = 7;
	public static final int attrs_7f030045_27_index8 = 8;
	public static final int attrs_7f030045_27_index9 = 9;
	public static final int attrs_7f030045_27_index10 = 10;
	public static final int attrs_7f030045_27_index11 = 11;
	public static final int attrs_7f030045_27_index12 = 12;
	public static final int attrs_7f030045_27_index13 = 13;
	public static final int attrs_7f030045_27_index14 = 14;
	public static final int attrs_7f030045_27_index15 = 15;
	public static final int attrs_7f030045_27_index16 = 16;
	public static final int attrs_7f030045_27_index17 = 17;
	public static final int attrs_7f030045_27_index18 = 18;
	public static final int attrs_7f030045_27_index19 = 19;
	public static final int attrs_7f030045_27_index20 = 20;
	public static final int attrs_7f030045_27_index21 = 21;
	public static final int attrs_7f030045_27_index22 = 22;
	public static final int attrs_7f030045_27_index23 = 23;
	public static final int attrs_7f030045_27_index24 = 24;
	public static final int attrs_7f030045_27_index25 = 25;
	public static final int attrs_7f030045_27_index26 = 26;
	
	/**
	 * 16843065 (0x01010139) then nine large ids. 2130904352 is at position 7 here and at position
	 * 24 of attrs_0101000e_30.
	 */
	public static final int attrs_01010139_10[] = new int[]{
		16843065,
		2130903633,
		2130903668,
		2130903673,
		2130903899,
		2130904112,
		2130904114,
		2130904352,
		2130904355,
		2130904362
	};
	
	/**
	 * 17 ids starting at 2130903086 (0x7f03002e). 2130903497 is at position 2, and positions 3 to
	 * 9 hold the consecutive run 2130903549 to 2130903555.
	 */
	public static final int attrs_7f03002e_17[] = new int[]{
		2130903086,
		2130903130,
		2130903497,
		2130903549,
		2130903550,
		2130903551,
		2130903552,
		2130903553,
		2130903554,
		2130903555,
		2130903637,
		2130903894,
		2130903959,
		2130903981,
		2130903983,
		2130903984,
		2130904054
	};
	
	/**
	 * Five ids: 16843072 (0x01010140), 2130903368 and 2130903685, then the pair 2130904098 and
	 * 2130904106 in the last two slots.
	 */
	public static final int attrs_01010140_5[] = new int[]{
		16843072,
		2130903368,
		2130903685,
		2130904098,
		2130904106
	};
	
	/**
	 * 24 ids, with three small ones at positions 0 to 2. The pair 2130904098 and 2130904106 sits
	 * at positions 21 and 22, and 2130904110 ends the array at 23.
	 */
	public static final int attrs_0101011f_24[] = new int[]{
		16843039,
		16843040,
		16843840,
		2130903130,
		2130903155,
		2130903156,
		2130903157,
		2130903158,
		2130903159,
		2130903161,
		2130903162,
		2130903163,
		2130903164,
		2130903621,
		2130903830,
		2130903831,
		2130903832,
		2130903981,
		2130903983,
		2130903984,
		2130903988,
		2130904098,
		2130904106,
		2130904110
	};
	/**
	 * Constants are declared for positions 0 to 21 and for 23. index21 reads 2130904098 and
	 * index23 reads 2130904110, the last element; position 22 holds 2130904106.
	 */
	public static final int attrs_0101011f_24_index0 = 0;
	public static final int attrs_0101011f_24_index1 = 1;
	public static final int attrs_0101011f_24_index2 = 2;
	public static final int attrs_0101011f_24_index3 = 3;
	public static final int attrs_0101011f_24_index4 = 4;
	public static final int attrs_0101011f_24_index5 = 5;
	public static final int attrs_0101011f_24_index6 = 6;
	public static final int attrs_0101011f_24_index7 = 7;
	public static final int attrs_0101011f_24_index8 = 8;
	public static final int attrs_0101011f_24_index9 = 9;
	public static final int attrs_0101011f_24_index10 = 10;
	public static final int attrs_0101011f_24_index11 = 11;
	public static final int attrs_0101011f_24_index12 = 12;
	public static final int attrs_0101011f_24_index13 = 13;
	public static final int attrs_0101011f_24_index14 = 14;
	public static final int attrs_0101011f_24_index15 = 15;
	public static final int attrs_0101011f_24_index16 = 16;
	public static final int attrs_0101011f_24_index17 = 17;
	public static final int attrs_0101011f_24_index18 = 18;
	public static final int attrs_0101011f_24_index19 = 19;
	public static final int attrs_0101011f_24_index20 = 20;
	public static final int attrs_0101011f_24_index21 = 21;
	public static final int attrs_0101011f_24_index23 = 23;
	
	/**
	 * Holds only 2130903091 (0x7f030033), so its sole valid subscript is 0.
	 */
	public static final int attrs_7f030033_1[] = new int[]{
		2130903091
	};
	
	/**
	 * Two ids, 2130904039 (0x7f0303e7) and 2130904109, in ascending order.
	 */
	public static final int attrs_7f0303e7_2[] = new int[]{
		2130904039,
		2130904109
	};
	
	/**
	 * Thirteen ids. Positions 0 and 1 hold 16843071 and 16843072, the sole element of
	 * attrs_0101013f_1 and the first of attrs_01010140_5. The ids at positions 8 to 12
	 * (2130903384, 385, 387, 388 and 390) sit at positions 0, 1, 3, 4 and 6 of attrs_7f030158_11.
	 */
	public static final int attrs_0101013f_13[] = new int[]{
		16843071,
		16843072,
		2130903215,
		2130903216,
		2130903217,
		2130903219,
		2130903220,
		2130903221,
		2130903384,
		2130903385,
		2130903387,
		2130903388,
		2130903390
	};
	
	/**
	 * Eleven consecutive ids from 2130903223 to 2130903233, so position k holds 2130903223 + k;
	 * position 10, for example, holds 2130903233.
	 */
	public static final int attrs_7f0300b7_11[] = new int[]{
		2130903223,
		2130903224,
		2130903225,
		2130903226,
		2130903227,
		2130903228,
		2130903229,
		2130903230,
		2130903231,
		2130903232,
		2130903233
	};
	/**
	 * The only named position for this array; it reads 2130903223, the id encoded in the name.
	 */
	public static final int attrs_7f0300b7_11_index0 = 0;
	
	/**
	 * 16843016 (0x01010108) followed by the consecutive large ids 2130903236 to 2130903238.
	 */
	public static final int attrs_01010108_4[] = new int[]{
		16843016,
		2130903236,
		2130903237,
		2130903238
	};
	
	/**
	 * 42 ids: seven small ones at positions 0 to 6, then 35 large ones, from 2130903242 at
	 * position 7 to 2130904289 at position 41.
	 */
	public static final int attrs_01010034_42[] = new int[]{
		16842804,
		16842901,
		16842904,
		16842923,
		16843039,
		16843087,
		16843237,
		2130903242,
		2130903243,
		2130903247,
		2130903248,
		2130903251,
		2130903252,
		2130903253,
		2130903255,
		2130903256,
		2130903257,
		2130903258,
		2130903259,
		2130903260,
		2130903261,
		2130903266,
		2130903267,
		2130903268,
		2130903270,
		2130903286,
		2130903287,
		2130903288,
		2130903289,
		2130903290,
		2130903291,
		2130903292,
		2130903513,
		2130903634,
		2130903648,
		2130903652,
		2130904059,
		2130904098,
		2130904106,
		2130904117,
		2130904274,
		2130904289
	};
	/**
	 * Constants name positions 0 to 37 and 39 to 41. index37 reads 2130904098, position 38 holds
	 * 2130904106, and index41 reads 2130904289, the last slot (42 minus 1). Inserting an id before
	 * position 37 shifts every constant from there on by one, and their callers must then be
	 * recompiled.
	 */
	public static final int attrs_01010034_42_index0 = 0;
	public static final int attrs_01010034_42_index1 = 1;
	public static final int attrs_01010034_42_index2 = 2;
	public static final int attrs_01010034_42_index3 = 3;
	public static final int attrs_01010034_42_index4 = 4;
	public static final int attrs_01010034_42_index5 = 5;
	public static final int attrs_01010034_42_index6 = 6;
	public static final int attrs_01010034_42_index7 = 7;
	public static final int attrs_01010034_42_index8 = 8;
	public static final int attrs_01010034_42_index9 = 9;
	public static final int attrs_01010034_42_index10 = 10;
	public static final int attrs_01010034_42_index11 = 11;
	public static final int attrs_01010034_42_index12 = 12;
	public static final int attrs_01010034_42_index13 = 13;
	public static final int attrs_01010034_42_index14 = 14;
	public static final int attrs_01010034_42_index15 = 15;
	public static final int attrs_01010034_42_index16 = 16;
	public static final int attrs_01010034_42_index17 = 17;
	public static final int attrs_01010034_42_index18 = 18;
	public static final int attrs_01010034_42_index19 = 19;
	public static final int attrs_01010034_42_index20 = 20;
	public static final int attrs_01010034_42_index21 = 21;
	public static final int attrs_01010034_42_index22 = 22;
	public static final int attrs_01010034_42_index23 = 23;
	public static final int attrs_01010034_42_index24 = 24;
	public static final int attrs_01010034_42_index25 = 25;
	public static final int attrs_01010034_42_index26 = 26;
	public static final int attrs_01010034_42_index27 = 27;
	public static final int attrs_01010034_42_index28 = 28;
	public static final int attrs_01010034_42_index29 = 29;
	public static final int attrs_01010034_42_index30 = 30;
	public static final int attrs_01010034_42_index31 = 31;
	public static final int attrs_01010034_42_index32 = 32;
	public static final int attrs_01010034_42_index33 = 33;
	public static final int attrs_01010034_42_index34 = 34;
	public static final int attrs_01010034_42_index35 = 35;
	public static final int attrs_01010034_42_index36 = 36;
	public static final int attrs_01010034_42_index37 = 37;
	public static final int attrs_01010034_42_index39 = 39;
	public static final int attrs_01010034_42_index40 = 40;
	public static final int attrs_01010034_42_index41 = 41;
	
	/**
	 * Seven ids beginning with 2130903241 (0x7f0300c9). 2130904095 and 2130904130, at positions 4
	 * and 6 here, are at positions 2 and 3 of attrs_0101000e_4.
	 */
	public static final int attrs_7f0300c9_7[] = new int[]{
		2130903241,
		2130903262,
		2130903263,
		2130903264,
		2130904095,
		2130904129,
		2130904130
	};
	
	/**
	 * Three ids: 2130903669, 2130903671 and 2130903672. The id between the first two, 2130903670,
	 * belongs to attrs_7f030272_3 instead.
	 */
	public static final int attrs_7f030275_3[] = new int[]{
		2130903669,
		2130903671,
		2130903672
	};
	
	/**
	 * Two ids, 2130903282 (0x7f0300f2) and 2130903285, read by the constants below as positions 0
	 * and 1.
	 */
	public static final int attrs_7f0300f2_2[] = new int[]{
		2130903282,
		2130903285
	};
	public static final int attrs_7f0300f2_2_index0 = 0;
	public static final int attrs_7f0300f2_2_index1 = 1;
	
	/**
	 * Starts at 2130903283 (0x7f0300f3), one above the first id of attrs_7f0300f2_2. 2130903862,
	 * at position 1 here, is the sole element of attrs_7f030336_1, where it sits at position 0.
	 */
	public static final int attrs_7f0300f3_3[] = new int[]{
		2130903283,
		2130903862,
		2130904096
	};
	/**
	 * index2 reads 2130904096, the last of the three ids.
	 */
	public static final int attrs_7f0300f3_3_index0 = 0;
	public static final int attrs_7f0300f3_3_index1 = 1;
	public static final int attrs_7f0300f3_3_index2 = 2;
	
	/**
	 * 24 ids from 2130903297 (0x7f030101); positions 4 to 11 hold the consecutive run 2130903533
	 * to 2130903540.
	 */
	public static final int attrs_7f030101_24[] = new int[]{
		2130903297,
		2130903298,
		2130903299,
		2130903391,
		2130903533,
		2130903534,
		2130903535,
		2130903536,
		2130903537,
		2130903538,
		2130903539,
		2130903540,
		2130903548,
		2130903616,
		2130903887,
		2130904083,
		2130904085,
		2130904173,
		2130904323,
		2130904325,
		2130904326,
		2130904333,
		2130904336,
		2130904339
	};
	/**
	 * All 24 positions are named; index23 reads 2130904339, the last element. index18 reads
	 * 2130904323, which is also the element at position 27 of attrs_7f030050_29.
	 */
	public static final int attrs_7f030101_24_index0 = 0;
	public static final int attrs_7f030101_24_index1 = 1;
	public static final int attrs_7f030101_24_index2 = 2;
	public static final int attrs_7f030101_24_index3 = 3;
	public static final int attrs_7f030101_24_index4 = 4;
	public static final int attrs_7f030101_24_index5 = 5;
	public static final int attrs_7f030101_24_index6 = 6;
	public static final int attrs_7f030101_24_index7 = 7;
	public static final int attrs_7f030101_24_index8 = 8;
	public static final int attrs_7f030101_24_index9 = 9;
	public static final int attrs_7f030101_24_index10 = 10;
	public static final int attrs_7f030101_24_index11 = 11;
	public static final int attrs_7f030101_24_index12 = 12;
	public static final int attrs_7f030101_24_index13 = 13;
	public static final int attrs_7f030101_24_index14 = 14;
	public static final int attrs_7f030101_24_index15 = 15;
	public static final int attrs_7f030101_24_index16 = 16;
	public static final int attrs_7f030101_24_index17 = 17;
	public static final int attrs_7f030101_24_index18 = 18;
	public static final int attrs_7f030101_24_index19 = 19;
	public static final int attrs_7f030101_24_index20 = 20;
	public static final int attrs_7f030101_24_index21 = 21;
	public static final int attrs_7f030101_24_index22 = 22;
	public static final int attrs_7f030101_24_index23 = 23;
	
	/**
	 * Two consecutive ids, 2130903735 (0x7f0302b7) and 2130903736, read by the two constants
	 * below.
	 */
	public static final int attrs_7f0302b7_2[] = new int[]{
		2130903735,
		2130903736
	};
	public static final int attrs_7f0302b7_2_index0 = 0;
	public static final int attrs_7f0302b7_2_index1 = 1;
	
	/**
	 * Five ids, starting with 16843173 (0x010101a5). attrs_010101a5_2 starts with the same id but
	 * follows it with 16844052 rather than 16843551.
	 */
	public static final int attrs_010101a5_5[] = new int[]{
		16843173,
		16843551,
		16844359,
		2130903092,
		2130903714
	};
	
	/**
	 * 16843015 (0x01010107) plus three large ids. 16843015, 2130903196 and 2130903206 also sit at
	 * positions 0, 1 and 5 of attrs_01010107_11, while 2130903207 does not appear there.
	 */
	public static final int attrs_01010107_4[] = new int[]{
		16843015,
		2130903196,
		2130903206,
		2130903207
	};
	
	/**
	 * 124 ids: 27 small ones at positions 0 to 26, then 97 large ones. Its first id, 16842948
	 * (0x010100c4), also opens the arrays with counts 1, 12, 76, 115 and 122, so the count is the
	 * only part of these names that tells them apart.
	 */
	public static final int attrs_010100c4_124[] = new int[]{
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130903097,
		2130903100,
		2130903150,
		2130903151,
		2130903152,
		2130903235,
		2130903373,
		2130903374,
		2130903476,
		2130903585,
		2130903586,
		2130903587,
		2130903588,
		2130903589,
		2130903590,
		2130903591,
		2130903592,
		2130903593,
		2130903594,
		2130903595,
		2130903596,
		2130903597,
		2130903599,
		2130903600,
		2130903601,
		2130903602,
		2130903603,
		2130903624,
		2130903737,
		2130903738,
		2130903739,
		2130903740,
		2130903741,
		2130903742,
		2130903743,
		2130903744,
		2130903745,
		2130903746,
		2130903747,
		2130903748,
		2130903749,
		2130903750,
		2130903751,
		2130903752,
		2130903753,
		2130903754,
		2130903755,
		2130903756,
		2130903757,
		2130903758,
		2130903759,
		2130903760,
		2130903761,
		2130903762,
		2130903763,
		2130903764,
		2130903765,
		2130903766,
		2130903767,
		2130903768,
		2130903769,
		2130903770,
		2130903771,
		2130903772,
		2130903773,
		2130903774,
		2130903775,
		2130903776,
		2130903777,
		2130903778,
		2130903779,
		2130903780,
		2130903781,
		2130903782,
		2130903784,
		2130903785,
		2130903786,
		2130903787,
		2130903788,
		2130903789,
		2130903790,
		2130903791,
		2130903792,
		2130903795,
		2130903800,
		2130903949,
		2130903950,
		2130903997,
		2130904004,
		2130904012,
		2130904034,
		2130904035,
		2130904036,
		2130904365,
		2130904367,
		2130904369,
		2130904400
	};
	
	/**
	 * 115 ids: 25 small ones at positions 0 to 24, then 90 large ones. It starts like
	 * attrs_010100c4_124 but differs from position 1 on (16842965 here, 16842960 there), so equal
	 * subscripts do not read equal ids.
	 */
	public static final int attrs_010100c4_115[] = new int[]{
		16842948,
		16842965,
		16842966,
		16842967,
		16842968,
		16842969,
		16842972,
		16842996,
		16842997,
		16842998,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843699,
		16843700,
		16843701,
		16843702,
		16843840,
		16844091,
		16844092,
		2130903150,
		2130903151,
		2130903152,
		2130903235,
		2130903274,
		2130903275,
		2130903276,
		2130903277,
		2130903278,
		2130903370,
		2130903373,
		2130903374,
		2130903585,
		2130903586,
		2130903587,
		2130903588,
		2130903589,
		2130903590,
		2130903591,
		2130903592,
		2130903593,
		2130903594,
		2130903595,
		2130903596,
		2130903597,
		2130903599,
		2130903600,
		2130903601,
		2130903602,
		2130903603,
		2130903624,
		2130903729,
		2130903737,
		2130903738,
		2130903739,
		2130903740,
		2130903741,
		2130903742,
		2130903743,
		2130903744,
		2130903745,
		2130903746,
		2130903747,
		2130903748,
		2130903749,
		2130903750,
		2130903751,
		2130903752,
		2130903753,
		2130903754,
		2130903755,
		2130903756,
		2130903757,
		2130903758,
		2130903759,
		2130903760,
		2130903761,
		2130903762,
		2130903763,
		2130903764,
		2130903765,
		2130903766,
		2130903767,
		2130903768,
		2130903769,
		2130903770,
		2130903771,
		2130903772,
		2130903773,
		2130903774,
		2130903775,
		2130903776,
		2130903777,
		2130903778,
		2130903779,
		2130903780,
		2130903781,
		2130903782,
		2130903784,
		2130903785,
		2130903786,
		2130903787,
		2130903788,
		2130903789,
		2130903790,
		2130903791,
		2130903792,
		2130903795,
		2130903796,
		2130903800
	};
	
	/**
	 * Two ids, 2130903376 (0x7f030150) and 2130904011. The id one below the first, 2130903375,
	 * starts attrs_7f03014f_5.
	 */
	public static final int attrs_7f030150_2[] = new int[]{
		2130903376,
		2130904011
	};
	
	/**
	 * 122 ids: 29 small ones, then 93 large ones. It matches attrs_010100c4_124 up to position 12;
	 * at position 13 it holds 16843189 where the other array holds 16843551.
	 */
	public static final int attrs_010100c4_122[] = new int[]{
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843189,
		16843190,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130903097,
		2130903100,
		2130903150,
		2130903151,
		2130903152,
		2130903235,
		2130903369,
		2130903373,
		2130903374,
		2130903459,
		2130903476,
		2130903585,
		2130903586,
		2130903587,
		2130903588,
		2130903589,
		2130903590,
		2130903591,
		2130903592,
		2130903593,
		2130903594,
		2130903595,
		2130903596,
		2130903597,
		2130903599,
		2130903600,
		2130903601,
		2130903602,
		2130903603,
		2130903624,
		2130903737,
		2130903738,
		2130903739,
		2130903740,
		2130903741,
		2130903742,
		2130903743,
		2130903744,
		2130903745,
		2130903746,
		2130903747,
		2130903748,
		2130903749,
		2130903750,
		2130903751,
		2130903752,
		2130903753,
		2130903754,
		2130903756,
		2130903757,
		2130903758,
		2130903759,
		2130903760,
		2130903761,
		2130903762,
		2130903763,
		2130903764,
		2130903765,
		2130903766,
		2130903767,
		2130903768,
		2130903769,
		2130903770,
		2130903771,
		2130903772,
		2130903773,
		2130903774,
		2130903775,
		2130903776,
		2130903777,
		2130903779,
		2130903780,
		2130903781,
		2130903782,
		2130903784,
		2130903785,
		2130903786,
		2130903787,
		2130903788,
		2130903789,
		2130903790,
		2130903791,
		2130903792,
		2130903795,
		2130903800,
		2130903949,
		2130903950,
		2130903997,
		2130904004,
		2130904012,
		2130904036,
		2130904367,
		2130904369
	};
	
	/**
	 * Two ids, 2130903713 (0x7f0302a1) and 2130904171.
	 */
	public static final int attrs_7f0302a1_2[] = new int[]{
		2130903713,
		2130904171
	};
	
	/**
	 * Seven ids opening with 16842931; positions 1 to 3 hold the consecutive ids 2130903732 to
	 * 2130903734.
	 */
	public static final int attrs_010100b3_7[] = new int[]{
		16842931,
		2130903732,
		2130903733,
		2130903734,
		2130903783,
		2130903793,
		2130903794
	};
	
	/**
	 * Eleven ids from 2130903108 (0x7f030044). 2130903435 to 2130903440 fill positions 1 to 6 and
	 * 2130903442 to 2130903444 fill positions 7 to 9. The skipped id, 2130903441, is at position 9
	 * of attrs_7f030050_29.
	 */
	public static final int attrs_7f030044_11[] = new int[]{
		2130903108,
		2130903435,
		2130903436,
		2130903437,
		2130903438,
		2130903439,
		2130903440,
		2130903442,
		2130903443,
		2130903444,
		2130903896
	};
	
	/**
	 * Eight ids, from 2130903106 (0x7f030042) to 2130904295, held in ascending order.
	 */
	public static final int attrs_7f030042_8[] = new int[]{
		2130903106,
		2130903107,
		2130903149,
		2130903305,
		2130903481,
		2130903620,
		2130904137,
		2130904295
	};
	
	/**
	 * Holds only 2130903497 (0x7f0301c9). This id recurs at different positions in other arrays:
	 * position 3 of attrs_010100d4_9, 2 of attrs_7f03002e_17, 1 of attrs_7f030100_7 and 8 of
	 * attrs_010100b3_36. That is why every array carries its own index constants.
	 */
	public static final int attrs_7f0301c9_1[] = new int[]{
		2130903497
	};
	
	/**
	 * Seven ids starting at 2130903296 (0x7f030100); attrs_7f030101_24 begins with 2130903297, the
	 * next id up.
	 */
	public static final int attrs_7f030100_7[] = new int[]{
		2130903296,
		2130903497,
		2130903541,
		2130903542,
		2130903634,
		2130904117,
		2130904121
	};
	
	/**
	 * Two consecutive ids, 2130903153 (0x7f030071) and 2130903154. attrs_7f030071_1 holds the
	 * first alone, so the two names differ only in their counts.
	 */
	public static final int attrs_7f030071_2[] = new int[]{
		2130903153,
		2130903154
	};
	/**
	 * This index0 and attrs_7f030071_1_index0 both equal 0, and both read 2130903153, each from
	 * its own array.
	 */
	public static final int attrs_7f030071_2_index0 = 0;
	public static final int attrs_7f030071_2_index1 = 1;
	
	/**
	 * 17 ids from 16842766 (0x0101000e); 2130904098 and 2130904106 sit at positions 13 and 14.
	 */
	public static final int attrs_0101000e_17[] = new int[]{
		16842766,
		2130903130,
		2130903131,
		2130903171,
		2130903497,
		2130903513,
		2130903556,
		2130903557,
		2130903634,
		2130903646,
		2130903886,
		2130904027,
		2130904059,
		2130904098,
		2130904106,
		2130904117,
		2130904385
	};
	/**
	 * Constants name positions 0 to 12, 15 and 16. index12 reads 2130904059, index15 reads
	 * 2130904117, and index16 reads 2130904385, the last element.
	 */
	public static final int attrs_0101000e_17_index0 = 0;
	public static final int attrs_0101000e_17_index1 = 1;
	public static final int attrs_0101000e_17_index2 = 2;
	public static final int attrs_0101000e_17_index3 = 3;
	public static final int attrs_0101000e_17_index4 = 4;
	public static final int attrs_0101000e_17_index5 = 5;
	public static final int attrs_0101000e_17_index6 = 6;
	public static final int attrs_0101000e_17_index7 = 7;
	public static final int attrs_0101000e_17_index8 = 8;
	public static final int attrs_0101000e_17_index9 = 9;
	public static final int attrs_0101000e_17_index10 = 10;
	public static final int attrs_0101000e_17_index11 = 11;
	public static final int attrs_0101000e_17_index12 = 12;
	public static final int attrs_0101000e_17_index15 = 15;
	public static final int attrs_0101000e_17_index16 = 16;
	
	public static final int attrs_7f030071_1[] = new int[]{
		2130903153
	};
	public static final int attrs_7f030071_1_index0 = 0;
	
	/**
	 * Two ids, 2130903702 (0x7f030296) and 2130903806.
	 */
	public static final int attrs_7f030296_2[] = new int[]{
		2130903702,
		2130903806
	};
	
	/**
	 * Seven consecutive ids from 2130903606 to 2130903612, so position k holds 2130903606 + k.
	 */
	public static final int attrs_7f030236_7[] = new int[]{
		2130903606,
		2130903607,
		2130903608,
		2130903609,
		2130903610,
		2130903611,
		2130903612
	};
	
	/**
	 * Ten ids. 16844082 (0x01010532) is the first of five small ids at positions 0 to 4, and
	 * positions 6 to 8 hold the consecutive ids 2130903613 to 2130903615.
	 */
	public static final int attrs_01010532_10[] = new int[]{
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130903604,
		2130903613,
		2130903614,
		2130903615,
		2130904374
	};
	
	/**
	 * 16843017 (0x01010109), 16843264 and 2130903618; all three positions are named below.
	 */
	public static final int attrs_01010109_3[] = new int[]{
		16843017,
		16843264,
		2130903618
	};
	public static final int attrs_01010109_3_index0 = 0;
	public static final int attrs_01010109_3_index1 = 1;
	public static final int attrs_01010109_3_index2 = 2;
	
	/**
	 * Three small ids. attrs_01010003_2 leaves out the middle one, 16842960, so 16842961 is at
	 * position 2 here but at position 1 there.
	 */
	public static final int attrs_01010003_3[] = new int[]{
		16842755,
		16842960,
		16842961
	};
	
	/**
	 * Shares its first id, 16842755, with the array above; the length suffix 2 keeps the two names
	 * apart.
	 */
	public static final int attrs_01010003_2[] = new int[]{
		16842755,
		16842961
	};
	
	/**
	 * Twelve ids, all small, starting at 16843165 (0x0101019d); the last four, 16844048 to
	 * 16844051, are consecutive.
	 */
	public static final int attrs_0101019d_12[] = new int[]{
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051
	};
	
	/**
	 * Two small ids, 16843173 and 16844052; the second is one above the run that ends
	 * attrs_0101019d_12.
	 */
	public static final int attrs_010101a5_2[] = new int[]{
		16843173,
		16844052
	};
	
	/**
	 * 14 ids from 2130903094 (0x7f030036); positions 5 to 8 hold the consecutive ids 2130903661 to
	 * 2130903664.
	 */
	public static final int attrs_7f030036_14[] = new int[]{
		2130903094,
		2130903165,
		2130903190,
		2130903392,
		2130903430,
		2130903661,
		2130903662,
		2130903663,
		2130903664,
		2130903978,
		2130904061,
		2130904067,
		2130904079,
		2130904402
	};
	
	/**
	 * Eight ids starting at 2130903830 (0x7f030316); its first three also sit at positions 14 to
	 * 16 of attrs_0101011f_24.
	 */
	public static final int attrs_7f030316_8[] = new int[]{
		2130903830,
		2130903831,
		2130903832,
		2130903981,
		2130903983,
		2130903984,
		2130903986,
		2130903988
	};
	
	/**
	 * 19 ids starting at 16843551 (0x0101031f). Positions 1 to 9 hold 16843552 to 16843560, the
	 * run that opens attrs_01010320_12 at position 0.
	 */
	public static final int attrs_0101031f_19[] = new int[]{
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130903434,
		2130903619,
		2130903949,
		2130903951,
		2130904365,
		2130904367,
		2130904369
	};
	
	/**
	 * Shares its first id, 16843551, and its length, 21, with attrs_0101031f_21_to_7f030557, so
	 * its name ends with its last id: 2130904408 is 0x7f030558. Both arrays agree on positions 0
	 * to 15. Positions 16 to 20 hold 2130904404 to 2130904408 here and 2130904403 to 2130904407
	 * there, so each of those positions reads a different id in each array.
	 */
	public static final int attrs_0101031f_21_to_7f030558[] = new int[]{
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130903434,
		2130903619,
		2130903949,
		2130903951,
		2130904367,
		2130904369,
		2130904404,
		2130904405,
		2130904406,
		2130904407,
		2130904408
	};
	
	/**
	 * Twelve ids starting at 2130903434 (0x7f03018a); positions 6 to 9 hold 2130903999 to
	 * 2130904002.
	 */
	public static final int attrs_7f03018a_12[] = new int[]{
		2130903434,
		2130903476,
		2130903619,
		2130903711,
		2130903951,
		2130903997,
		2130903999,
		2130904000,
		2130904001,
		2130904002,
		2130904131,
		2130904367
	};
	
	/**
	 * Its last id, 2130904407, is 0x7f030557, hence the suffix. Position 16 holds 2130904403,
	 * which the sibling array above does not contain.
	 */
	public static final int attrs_0101031f_21_to_7f030557[] = new int[]{
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130903434,
		2130903619,
		2130903949,
		2130903951,
		2130904367,
		2130904369,
		2130904403,
		2130904404,
		2130904405,
		2130904406,
		2130904407
	};
	
	/**
	 * Thirteen ids from 2130903619 (0x7f030243), ending with the consecutive run 2130904397 to
	 * 2130904399 at positions 10 to 12.
	 */
	public static final int attrs_7f030243_13[] = new int[]{
		2130903619,
		2130903951,
		2130903952,
		2130903953,
		2130903970,
		2130903972,
		2130903973,
		2130904371,
		2130904372,
		2130904373,
		2130904397,
		2130904398,
		2130904399
	};
	
	/**
	 * 76 ids: nine small ones at positions 0 to 8 and 67 large ones. Positions 16 to 49 hold
	 * 2130903737 to 2130903770 without a break, and position 50 jumps to 2130903772.
	 */
	public static final int attrs_010100c4_76[] = new int[]{
		16842948,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843701,
		16843702,
		2130903150,
		2130903151,
		2130903152,
		2130903235,
		2130903373,
		2130903374,
		2130903624,
		2130903737,
		2130903738,
		2130903739,
		2130903740,
		2130903741,
		2130903742,
		2130903743,
		2130903744,
		2130903745,
		2130903746,
		2130903747,
		2130903748,
		2130903749,
		2130903750,
		2130903751,
		2130903752,
		2130903753,
		2130903754,
		2130903755,
		2130903756,
		2130903757,
		2130903758,
		2130903759,
		2130903760,
		2130903761,
		2130903762,
		2130903763,
		2130903764,
		2130903765,
		2130903766,
		2130903767,
		2130903768,
		2130903769,
		2130903770,
		2130903772,
		2130903773,
		2130903774,
		2130903775,
		2130903776,
		2130903777,
		2130903778,
		2130903779,
		2130903780,
		2130903781,
		2130903782,
		2130903784,
		2130903785,
		2130903786,
		2130903787,
		2130903788,
		2130903789,
		2130903790,
		2130903791,
		2130903792,
		2130903795,
		2130903800,
		2130903885,
		2130903890,
		2130903898,
		2130903902
	};
	
	/**
	 * Nine ids from 16842927 (0x010100af); positions 2 to 4 hold 16843046 to 16843048.
	 */
	public static final int attrs_010100af_9[] = new int[]{
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130903465,
		2130903470,
		2130903892,
		2130904115
	};
	
	/**
	 * Four small ids starting at 16842931, the same first id as the arrays with counts 1, 7 and
	 * 36.
	 */
	public static final int attrs_010100b3_4[] = new int[]{
		16842931,
		16842996,
		16842997,
		16843137
	};
	
	/**
	 * Three ids: 2130903666 (0x7f030272), 2130903670 and 2130904361. The last is also the final
	 * element of attrs_0101000e_30.
	 */
	public static final int attrs_7f030272_3[] = new int[]{
		2130903666,
		2130903670,
		2130904361
	};
	
	/**
	 * Two consecutive small ids, 16843436 (0x010102ac) and 16843437.
	 */
	public static final int attrs_010102ac_2[] = new int[]{
		16843436,
		16843437
	};
	
	/**
	 * Positions 0 to 3 hold the consecutive ids 2130903123 to 2130903126. Position 4 holds
	 * 2130903130, the first element of attrs_7f03005a_3.
	 */
	public static final int attrs_7f030053_5[] = new int[]{
		2130903123,
		2130903124,
		2130903125,
		2130903126,
		2130903130
	};
	
	/**
	 * Six consecutive ids from 2130903834 to 2130903839; position k holds 2130903834 + k.
	 */
	public static final int attrs_7f03031a_6[] = new int[]{
		2130903834,
		2130903835,
		2130903836,
		2130903837,
		2130903838,
		2130903839
	};
	
	/**
	 * Seven ids from 16843296 (0x01010220); positions 3 to 6 hold the consecutive ids 2130904124
	 * to 2130904127.
	 */
	public static final int attrs_01010220_7[] = new int[]{
		16843296,
		16843916,
		2130903489,
		2130904124,
		2130904125,
		2130904126,
		2130904127
	};
	/**
	 * All seven positions are named; index6 reads 2130904127, the last element.
	 */
	public static final int attrs_01010220_7_index0 = 0;
	public static final int attrs_01010220_7_index1 = 1;
	public static final int attrs_01010220_7_index2 = 2;
	public static final int attrs_01010220_7_index3 = 3;
	public static final int attrs_01010220_7_index4 = 4;
	public static final int attrs_01010220_7_index5 = 5;
	public static final int attrs_01010220_7_index6 = 6;
	
	/**
	 * 22 ids: six small ones at positions 0 to 5, with the pair 2130904098 and 2130904106 at
	 * positions 17 and 18.
	 */
	public static final int attrs_010100d4_22[] = new int[]{
		16842964,
		16843191,
		16843192,
		16843193,
		16843194,
		16843237,
		2130903130,
		2130903131,
		2130903402,
		2130903497,
		2130903647,
		2130903649,
		2130903650,
		2130903651,
		2130903653,
		2130903654,
		2130904059,
		2130904098,
		2130904106,
		2130904174,
		2130904175,
		2130904338
	};
	/**
	 * Constants name positions 0 to 16 and 19 to 21. index16 reads 2130904059, index19 reads
	 * 2130904174, and index21 reads 2130904338, the last element.
	 */
	public static final int attrs_010100d4_22_index0 = 0;
	public static final int attrs_010100d4_22_index1 = 1;
	public static final int attrs_010100d4_22_index2 = 2;
	public static final int attrs_010100d4_22_index3 = 3;
	public static final int attrs_010100d4_22_index4 = 4;
	public static final int attrs_010100d4_22_index5 = 5;
	public static final int attrs_010100d4_22_index6 = 6;
	public static final int attrs_010100d4_22_index7 = 7;
	public static final int attrs_010100d4_22_index8 = 8;
	public static final int attrs_010100d4_22_index9 = 9;
	public static final int attrs_010100d4_22_index10 = 10;
	public static final int attrs_010100d4_22_index11 = 11;
	public static final int attrs_010100d4_22_index12 = 12;
	public static final int attrs_010100d4_22_index13 = 13;
	public static final int attrs_010100d4_22_index14 = 14;
	public static final int attrs_010100d4_22_index15 = 15;
	public static final int attrs_010100d4_22_index16 = 16;
	public static final int attrs_010100d4_22_index19 = 19;
	public static final int attrs_010100d4_22_index20 = 20;
	public static final int attrs_010100d4_22_index21 = 21;
	
	/**
	 * Four ids: 16842766, then 2130903240, 2130904095 and 2130904130. All four positions are
	 * named.
	 */
	public static final int attrs_0101000e_4[] = new int[]{
		16842766,
		2130903240,
		2130904095,
		2130904130
	};
	public static final int attrs_0101000e_4_index0 = 0;
	public static final int attrs_0101000e_4_index1 = 1;
	public static final int attrs_0101000e_4_index2 = 2;
	public static final int attrs_0101000e_4_index3 = 3;
	
	/**
	 * Eleven ids from 16843277 (0x0101020d); the last three, 2130904419 to 2130904421, are
	 * consecutive.
	 */
	public static final int attrs_0101020d_11[] = new int[]{
		16843277,
		2130903130,
		2130903447,
		2130903448,
		2130903449,
		2130903450,
		2130903965,
		2130904041,
		2130904419,
		2130904420,
		2130904421
	};
	/**
	 * Names positions 1 to 5 and 7 to 10; index1 reads 2130903130 and index10 reads 2130904421.
	 * Position 0 holds 16843277 and position 6 holds 2130903965.
	 */
	public static final int attrs_0101020d_11_index1 = 1;
	public static final int attrs_0101020d_11_index2 = 2;
	public static final int attrs_0101020d_11_index3 = 3;
	public static final int attrs_0101020d_11_index4 = 4;
	public static final int attrs_0101020d_11_index5 = 5;
	public static final int attrs_0101020d_11_index7 = 7;
	public static final int attrs_0101020d_11_index8 = 8;
	public static final int attrs_0101020d_11_index9 = 9;
	public static final int attrs_0101020d_11_index10 = 10;
	
	/**
	 * Ten ids. The first four, 16843191 to 16843194, are the same consecutive run found at
	 * positions 1 to 4 of attrs_010100d4_22.
	 */
	public static final int attrs_010101b7_10[] = new int[]{
		16843191,
		16843192,
		16843193,
		16843194,
		2130903683,
		2130903695,
		2130903696,
		2130903703,
		2130903704,
		2130903709
	};
	/**
	 * All ten positions are named; index4 reads 2130903683, the first large id.
	 */
	public static final int attrs_010101b7_10_index0 = 0;
	public static final int attrs_010101b7_10_index1 = 1;
	public static final int attrs_010101b7_10_index2 = 2;
	public static final int attrs_010101b7_10_index3 = 3;
	public static final int attrs_010101b7_10_index4 = 4;
	public static final int attrs_010101b7_10_index5 = 5;
	public static final int attrs_010101b7_10_index6 = 6;
	public static final int attrs_010101b7_10_index7 = 7;
	public static final int attrs_010101b7_10_index8 = 8;
	public static final int attrs_010101b7_10_index9 = 9;
	
	/**
	 * Thirteen ids from 16843237 (0x010101e5); positions 3 to 6 hold 2130903244 to 2130903247.
	 */
	public static final int attrs_010101e5_13[] = new int[]{
		16843237,
		2130903218,
		2130903242,
		2130903244,
		2130903245,
		2130903246,
		2130903247,
		2130904059,
		2130904098,
		2130904106,
		2130904165,
		2130904174,
		2130904175
	};
	
	/**
	 * Eleven ids from 16843015 (0x01010107), in ascending order.
	 */
	public static final int attrs_01010107_11[] = new int[]{
		16843015,
		2130903196,
		2130903198,
		2130903200,
		2130903201,
		2130903206,
		2130903234,
		2130903249,
		2130903515,
		2130903522,
		2130904387
	};
	/**
	 * Constants name positions 0 to 4 and 6 to 10. Position 5 holds 2130903206, which together
	 * with 2130904387 at position 10 makes up attrs_7f0300a6_2.
	 */
	public static final int attrs_01010107_11_index0 = 0;
	public static final int attrs_01010107_11_index1 = 1;
	public static final int attrs_01010107_11_index2 = 2;
	public static final int attrs_01010107_11_index3 = 3;
	public static final int attrs_01010107_11_index4 = 4;
	public static final int attrs_01010107_11_index6 = 6;
	public static final int attrs_01010107_11_index7 = 7;
	public static final int attrs_01010107_11_index8 = 8;
	public static final int attrs_01010107_11_index9 = 9;
	public static final int attrs_01010107_11_index10 = 10;
	
	/**
	 * Two consecutive ids, 2130904166 (0x7f030466) and 2130904167.
	 */
	public static final int attrs_7f030466_2[] = new int[]{
		2130904166,
		2130904167
	};
	
	/**
	 * Five ids from 2130903466 (0x7f0301aa); 2130903468 and 2130903469 also sit at positions 5 and
	 * 6 of attrs_010100b3_36.
	 */
	public static final int attrs_7f0301aa_5[] = new int[]{
		2130903466,
		2130903468,
		2130903469,
		2130903471,
		2130903722
	};
	
	/**
	 * Holds 2130903206 (0x7f0300a6) and 2130904387; the latter alone forms attrs_7f030543_1.
	 */
	public static final int attrs_7f0300a6_2[] = new int[]{
		2130903206,
		2130904387
	};
	public static final int attrs_7f0300a6_2_index0 = 0;
	public static final int attrs_7f0300a6_2_index1 = 1;
	
	/**
	 * Holds exactly the pair 2130904098 (0x7f030422) and 2130904106, which recurs inside many
	 * longer arrays; here index0 and index1 read the two ids directly.
	 */
	public static final int attrs_7f030422_2[] = new int[]{
		2130904098,
		2130904106
	};
	public static final int attrs_7f030422_2_index0 = 0;
	public static final int attrs_7f030422_2_index1 = 1;
	
	/**
	 * Seven ids: 2130904299 to 2130904302 at positions 0 to 3 and 2130904356 to 2130904358 at
	 * positions 4 to 6.
	 */
	public static final int attrs_7f0304eb_7[] = new int[]{
		2130904299,
		2130904300,
		2130904301,
		2130904302,
		2130904356,
		2130904357,
		2130904358
	};
	
	/**
	 * Three ids from 16843958 (0x010104b6). Positions 1 and 2 hold 16844159 and 2130903805, the
	 * same ids at the same positions as in attrs_01010034_3_to_7f0302fd.
	 */
	public static final int attrs_010104b6_3[] = new int[]{
		16843958,
		16844159,
		2130903805
	};
	/**
	 * The values match those of the next array's constants, and at positions 1 and 2 both arrays
	 * read the same ids.
	 */
	public static final int attrs_010104b6_3_index0 = 0;
	public static final int attrs_010104b6_3_index1 = 1;
	public static final int attrs_010104b6_3_index2 = 2;
	
	/**
	 * Shares its first id, 16842804, and its length with attrs_01010034_3_to_7f0301d8, so its name
	 * ends with its last id: 2130903805 is 0x7f0302fd.
	 */
	public static final int attrs_01010034_3_to_7f0302fd[] = new int[]{
		16842804,
		16844159,
		2130903805
	};
	public static final int attrs_01010034_3_to_7f0302fd_index0 = 0;
	public static final int attrs_01010034_3_to_7f0302fd_index1 = 1;
	public static final int attrs_01010034_3_to_7f0302fd_index2 = 2;
	
	/**
	 * Three ids: 2130903130 (0x7f03005a), 2130903284 and 2130903712.
	 */
	public static final int attrs_7f03005a_3[] = new int[]{
		2130903130,
		2130903284,
		2130903712
	};
	
	/**
	 * Five ids from 2130903825 (0x7f030311); every position is named below.
	 */
	public static final int attrs_7f030311_5[] = new int[]{
		2130903825,
		2130903827,
		2130903959,
		2130904183,
		2130904324
	};
	/**
	 * index4 reads 2130904324, the last element.
	 */
	public static final int attrs_7f030311_5_index0 = 0;
	public static final int attrs_7f030311_5_index1 = 1;
	public static final int attrs_7f030311_5_index2 = 2;
	public static final int attrs_7f030311_5_index3 = 3;
	public static final int attrs_7f030311_5_index4 = 4;
	
	/**
	 * Six small ids from 16842766; positions 3 to 5 hold 16843230 to 16843232.
	 */
	public static final int attrs_0101000e_6[] = new int[]{
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232
	};
	
	/**
	 * 23 ids from 16842754 (0x01010002): 13 small ones followed by 10 large ones.
	 */
	public static final int attrs_01010002_23[] = new int[]{
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130903056,
		2130903076,
		2130903078,
		2130903093,
		2130903377,
		2130903653,
		2130903654,
		2130903968,
		2130904113,
		2130904346
	};
	
	/**
	 * Nine ids from 16842926 (0x010100ae); positions 1 to 6 hold the consecutive ids 16843052 to
	 * 16843057.
	 */
	public static final int attrs_010100ae_9[] = new int[]{
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130904025,
		2130904176
	};
	
	/**
	 * Six consecutive ids from 2130903903 to 2130903908.
	 */
	public static final int attrs_7f03035f_6[] = new int[]{
		2130903903,
		2130903904,
		2130903905,
		2130903906,
		2130903907,
		2130903908
	};
	
	/**
	 * Ten ids from 2130903097 (0x7f030039); positions 6 to 8 hold 2130904034 to 2130904036.
	 */
	public static final int attrs_7f030039_10[] = new int[]{
		2130903097,
		2130903100,
		2130903476,
		2130903948,
		2130903950,
		2130903997,
		2130904034,
		2130904035,
		2130904036,
		2130904367
	};
	
	/**
	 * Two ids, 2130903971 (0x7f0303a3) and 2130903974.
	 */
	public static final int attrs_7f0303a3_2[] = new int[]{
		2130903971,
		2130903974
	};
	
	/**
	 * Six ids, from 2130903103 (0x7f03003f) to 2130904118.
	 */
	public static final int attrs_7f03003f_6[] = new int[]{
		2130903103,
		2130903431,
		2130903729,
		2130903909,
		2130903949,
		2130904118
	};
	
	/**
	 * Two ids, 2130903451 (0x7f03019b) and 2130903730.
	 */
	public static final int attrs_7f03019b_2[] = new int[]{
		2130903451,
		2130903730
	};
	
	/**
	 * Three consecutive ids from 2130904226 to 2130904228.
	 */
	public static final int attrs_7f0304a2_3[] = new int[]{
		2130904226,
		2130904227,
		2130904228
	};
	
	/**
	 * Five ids: three small ones (16843093, 16843097, 16843173), then 2130903829 and 2130904098.
	 */
	public static final int attrs_01010155_5[] = new int[]{
		16843093,
		16843097,
		16843173,
		2130903829,
		2130904098
	};
	
	/**
	 * Sixteen ids from 2130903079 (0x7f030027); positions 10 to 13 hold 2130903706 to 2130903709.
	 */
	public static final int attrs_7f030027_16[] = new int[]{
		2130903079,
		2130903130,
		2130903497,
		2130903681,
		2130903682,
		2130903687,
		2130903688,
		2130903692,
		2130903693,
		2130903694,
		2130903706,
		2130903707,
		2130903708,
		2130903709,
		2130903717,
		2130903893
	};
	
	/**
	 * Eight ids from 2130903627 (0x7f03024b), ending with 2130904098 and 2130904106.
	 */
	public static final int attrs_7f03024b_8[] = new int[]{
		2130903627,
		2130903690,
		2130903895,
		2130903981,
		2130903986,
		2130903988,
		2130904098,
		2130904106
	};
	
	/**
	 * 36 ids, with four small ones first; positions 16 to 23 hold 2130903694 to 2130903701
	 * consecutively.
	 */
	public static final int attrs_010100b3_36[] = new int[]{
		16842931,
		16842964,
		16842973,
		16843039,
		2130903174,
		2130903468,
		2130903469,
		2130903487,
		2130903497,
		2130903627,
		2130903682,
		2130903684,
		2130903686,
		2130903687,
		2130903688,
		2130903689,
		2130903694,
		2130903695,
		2130903696,
		2130903697,
		2130903698,
		2130903699,
		2130903700,
		2130903701,
		2130903705,
		2130903707,
		2130903709,
		2130903710,
		2130903893,
		2130904098,
		2130904106,
		2130904177,
		2130904178,
		2130904179,
		2130904180,
		2130904347
	};
	/**
	 * Names positions 1 to 28 and 31 to 35; index35 reads 2130904347, the last element. Position 0
	 * holds 16842931, and positions 29 and 30 hold 2130904098 and 2130904106.
	 */
	public static final int attrs_010100b3_36_index1 = 1;
	public static final int attrs_010100b3_36_index2 = 2;
	public static final int attrs_010100b3_36_index3 = 3;
	public static final int attrs_010100b3_36_index4 = 4;
	public static final int attrs_010100b3_36_index5 = 5;
	public static final int attrs_010100b3_36_index6 = 6;
	public static final int attrs_010100b3_36_index7 = 7;
	public static final int attrs_010100b3_36_index8 = 8;
	public static final int attrs_010100b3_36_index9 = 9;
	public static final int attrs_010100b3_36_index10 = 10;
	public static final int attrs_010100b3_36_index11 = 11;
	public static final int attrs_010100b3_36_index12 = 12;
	public static final int attrs_010100b3_36_index13 = 13;
	public static final int attrs_010100b3_36_index14 = 14;
	public static final int attrs_010100b3_36_index15 = 15;
	public static final int attrs_010100b3_36_index16 = 16;
	public static final int attrs_010100b3_36_index17 = 17;
	public static final int attrs_010100b3_36_index18 = 18;
	public static final int attrs_010100b3_36_index19 = 19;
	public static final int attrs_010100b3_36_index20 = 20;
	public static final int attrs_010100b3_36_index21 = 21;
	public static final int attrs_010100b3_36_index22 = 22;
	public static final int attrs_010100b3_36_index23 = 23;
	public static final int attrs_010100b3_36_index24 = 24;
	public static final int attrs_010100b3_36_index25 = 25;
	public static final int attrs_010100b3_36_index26 = 26;
	public static final int attrs_010100b3_36_index27 = 27;
	public static final int attrs_010100b3_36_index28 = 28;
	public static final int attrs_010100b3_36_index31 = 31;
	public static final int attrs_010100b3_36_index32 = 32;
	public static final int attrs_010100b3_36_index33 = 33;
	public static final int attrs_010100b3_36_index34 = 34;
	public static final int attrs_010100b3_36_index35 = 35;
	
	/**
	 * Two ids, 2130903281 (0x7f0300f1) and 2130904224.
	 */
	public static final int attrs_7f0300f1_2[] = new int[]{
		2130903281,
		2130904224
	};
	
	/**
	 * 19 ids from 2130903110 (0x7f030046). Positions 11 to 15 hold 2130904145 to 2130904149, and
	 * positions 16 to 18 hold 2130904348 to 2130904350.
	 */
	public static final int attrs_7f030046_19[] = new int[]{
		2130903110,
		2130903473,
		2130903474,
		2130903475,
		2130903804,
		2130903881,
		2130903889,
		2130903954,
		2130903963,
		2130903976,
		2130904060,
		2130904145,
		2130904146,
		2130904147,
		2130904148,
		2130904149,
		2130904348,
		2130904349,
		2130904350
	};
	
	/**
	 * Three ids: 16843126 (0x01010176), 16843465 and 2130903977. 16843126 is also at position 1 of
	 * attrs_010100b2_5.
	 */
	public static final int attrs_01010176_3[] = new int[]{
		16843126,
		16843465,
		2130903977
	};
	
	/**
	 * Holds only 2130904162, one below the first id of attrs_7f030463_4.
	 */
	public static final int attrs_7f030462_1[] = new int[]{
		2130904162
	};
	
	/**
	 * Five ids from 16842972 (0x010100dc), two small ones followed by three large ones.
	 */
	public static final int attrs_010100dc_5[] = new int[]{
		16842972,
		16843551,
		2130903771,
		2130903949,
		2130904400
	};
	
	/**
	 * Holds only 2130903862, so subscript 0 is its only valid position.
	 */
	public static final int attrs_7f030336_1[] = new int[]{
		2130903862
	};
	public static final int attrs_7f030336_1_index0 = 0;
	
	/**
	 * Two ids, 2130903900 (0x7f03035c) and 2130904391.
	 */
	public static final int attrs_7f03035c_2[] = new int[]{
		2130903900,
		2130904391
	};
	
	/**
	 * Two ids, 2130903980 (0x7f0303ac) and 2130903987.
	 */
	public static final int attrs_7f0303ac_2[] = new int[]{
		2130903980,
		2130903987
	};
	
	/**
	 * Twelve ids from 16842948; positions 3 to 7 hold 2130903561 to 2130903565.
	 */
	public static final int attrs_010100c4_12[] = new int[]{
		16842948,
		16842987,
		16842993,
		2130903561,
		2130903562,
		2130903563,
		2130903564,
		2130903565,
		2130903731,
		2130904058,
		2130904136,
		2130904152
	};
	/**
	 * The only named position for this array; it reads 16842948.
	 */
	public static final int attrs_010100c4_12_index0 = 0;
	
	/**
	 * Holds only 2130903676 (0x7f03027c).
	 */
	public static final int attrs_7f03027c_1[] = new int[]{
		2130903676
	};
	public static final int attrs_7f03027c_1_index0 = 0;
	
	/**
	 * Holds only 2130903160 (0x7f030078).
	 */
	public static final int attrs_7f030078_1[] = new int[]{
		2130903160
	};
	public static final int attrs_7f030078_1_index0 = 0;
	
	/**
	 * Thirteen ids from 16842804. 2130904174 and 2130904175 at positions 10 and 11 also appear at
	 * positions 19 and 20 of attrs_010100d4_22.
	 */
	public static final int attrs_01010034_13[] = new int[]{
		16842804,
		16843087,
		16843088,
		2130903130,
		2130903452,
		2130903455,
		2130903497,
		2130903617,
		2130903635,
		2130903959,
		2130904174,
		2130904175,
		2130904322
	};
	
	/**
	 * 29 ids: seven small ones at positions 0 to 6, then 22 large ones.
	 */
	public static final int attrs_01010034_29[] = new int[]{
		16842804,
		16842970,
		16843039,
		16843087,
		16843088,
		16843296,
		16843364,
		2130903098,
		2130903099,
		2130903112,
		2130903119,
		2130903130,
		2130903286,
		2130903367,
		2130903454,
		2130903622,
		2130903627,
		2130903635,
		2130903655,
		2130903728,
		2130904037,
		2130904038,
		2130904086,
		2130904087,
		2130904088,
		2130904181,
		2130904190,
		2130904386,
		2130904401
	};
	
	/**
	 * Ten ids from 2130903397 (0x7f030165). Positions 0 to 4 hold 2130903397 to 2130903401 and
	 * positions 5 to 9 hold 2130903403 to 2130903407. From position 5 onward, each id is the first
	 * id plus the position plus 1.
	 */
	public static final int attrs_7f030165_10[] = new int[]{
		2130903397,
		2130903398,
		2130903399,
		2130903400,
		2130903401,
		2130903403,
		2130903404,
		2130903405,
		2130903406,
		2130903407
	};
	/**
	 * index5 reads 2130903403, not 2130903402, because the run skips that id.
	 */
	public static final int attrs_7f030165_10_index0 = 0;
	public static final int attrs_7f030165_10_index1 = 1;
	public static final int attrs_7f030165_10_index2 = 2;
	public static final int attrs_7f030165_10_index3 = 3;
	public static final int attrs_7f030165_10_index4 = 4;
	public static final int attrs_7f030165_10_index5 = 5;
	public static final int attrs_7f030165_10_index6 = 6;
	public static final int attrs_7f030165_10_index7 = 7;
	public static final int attrs_7f030165_10_index8 = 8;
	public static final int attrs_7f030165_10_index9 = 9;
	
	/**
	 * Eleven ids. Positions 0 to 6 hold the consecutive ids 2130903384 to 2130903390, followed by
	 * 2130904098, 2130904106, 2130904174 and 2130904175.
	 */
	public static final int attrs_7f030158_11[] = new int[]{
		2130903384,
		2130903385,
		2130903386,
		2130903387,
		2130903388,
		2130903389,
		2130903390,
		2130904098,
		2130904106,
		2130904174,
		2130904175
	};
	
	/**
	 * Eight ids from 16843039 (0x0101011f), three small ones first.
	 */
	public static final int attrs_0101011f_8[] = new int[]{
		16843039,
		16843040,
		16843840,
		2130903130,
		2130903155,
		2130903395,
		2130904098,
		2130904106
	};
	/**
	 * Only positions 2 to 6 are named; index2 reads 16843840 and index6 reads 2130904098.
	 */
	public static final int attrs_0101011f_8_index2 = 2;
	public static final int attrs_0101011f_8_index3 = 3;
	public static final int attrs_0101011f_8_index4 = 4;
	public static final int attrs_0101011f_8_index5 = 5;
	public static final int attrs_0101011f_8_index6 = 6;
	
	/**
	 * 30 ids from 16842766, with five small ones at positions 0 to 4.
	 */
	public static final int attrs_0101000e_30[] = new int[]{
		16842766,
		16842788,
		16843078,
		16843486,
		16843487,
		2130903625,
		2130903626,
		2130903715,
		2130903716,
		2130903901,
		2130904296,
		2130904297,
		2130904298,
		2130904303,
		2130904304,
		2130904305,
		2130904309,
		2130904310,
		2130904311,
		2130904312,
		2130904313,
		2130904317,
		2130904318,
		2130904319,
		2130904352,
		2130904353,
		2130904354,
		2130904359,
		2130904360,
		2130904361
	};
	
	/**
	 * Three consecutive ids from 2130904133 to 2130904135.
	 */
	public static final int attrs_7f030445_3[] = new int[]{
		2130904133,
		2130904134,
		2130904135
	};
	
	/**
	 * Ten ids from 16843039; one small id, then nine large ones.
	 */
	public static final int attrs_0101011f_10[] = new int[]{
		16843039,
		2130903077,
		2130903101,
		2130903127,
		2130903130,
		2130903131,
		2130903497,
		2130903882,
		2130904098,
		2130904106
	};
	/**
	 * All ten positions are named; index9 reads 2130904106, the last element.
	 */
	public static final int attrs_0101011f_10_index0 = 0;
	public static final int attrs_0101011f_10_index1 = 1;
	public static final int attrs_0101011f_10_index2 = 2;
	public static final int attrs_0101011f_10_index3 = 3;
	public static final int attrs_0101011f_10_index4 = 4;
	public static final int attrs_0101011f_10_index5 = 5;
	public static final int attrs_0101011f_10_index6 = 6;
	public static final int attrs_0101011f_10_index7 = 7;
	public static final int attrs_0101011f_10_index8 = 8;
	public static final int attrs_0101011f_10_index9 = 9;
	
	/**
	 * Five ids from 16842930 (0x010100b2), ending with 2130904020.
	 */
	public static final int attrs_010100b2_5[] = new int[]{
		16842930,
		16843126,
		16843131,
		16843362,
		2130904020
	};
	
	/**
	 * Its name ends with 7f03014f because its last id is 2130903375. This keeps it apart from
	 * attrs_010100d0_2_to_01010199, which has the same first id and length.
	 */
	public static final int attrs_010100d0_2_to_7f03014f[] = new int[]{
		16842960,
		2130903375
	};
	
	public static final int attrs_0101011c_6_duplicate[] = new int[]{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	
	/**
	 * Holds only 16843161, which also opens attrs_01010199_4.
	 */
	public static final int attrs_01010199_1[] = new int[]{
		16843161
	};
	
	/**
	 * Holds only 2130903456 (0x7f0301a0).
	 */
	public static final int attrs_7f0301a0_1[] = new int[]{
		2130903456
	};
	
	/**
	 * Fourteen ids from 16843044 (0x01010124); positions 8 to 10 hold 2130904306 to 2130904308.
	 */
	public static final int attrs_01010124_14[] = new int[]{
		16843044,
		16843045,
		16843074,
		2130904119,
		2130904144,
		2130904191,
		2130904192,
		2130904194,
		2130904306,
		2130904307,
		2130904308,
		2130904351,
		2130904363,
		2130904364
	};
	
	/**
	 * Holds only 2130904387, which is also the second id of attrs_7f0300a6_2.
	 */
	public static final int attrs_7f030543_1[] = new int[]{
		2130904387
	};
	
	/**
	 * Three small ids from 16842754; all three positions are named below.
	 */
	public static final int attrs_01010002_3[] = new int[]{
		16842754,
		16842994,
		16843087
	};
	public static final int attrs_01010002_3_index0 = 0;
	public static final int attrs_01010002_3_index1 = 1;
	public static final int attrs_01010002_3_index2 = 2;
	
	/**
	 * 27 ids from 2130904195 (0x7f030483), in ascending order; positions 0 to 21 hold 2130904195
	 * to 2130904216 consecutively.
	 */
	public static final int attrs_7f030483_27[] = new int[]{
		2130904195,
		2130904196,
		2130904197,
		2130904198,
		2130904199,
		2130904200,
		2130904201,
		2130904202,
		2130904203,
		2130904204,
		2130904205,
		2130904206,
		2130904207,
		2130904208,
		2130904209,
		2130904210,
		2130904211,
		2130904212,
		2130904213,
		2130904214,
		2130904215,
		2130904216,
		2130904218,
		2130904219,
		2130904221,
		2130904222,
		2130904223
	};
	/**
	 * All 27 positions are named. The run skips 2130904217 and 2130904220, so index21 reads
	 * 2130904216, index22 reads 2130904218 and index24 reads 2130904221.
	 */
	public static final int attrs_7f030483_27_index0 = 0;
	public static final int attrs_7f030483_27_index1 = 1;
	public static final int attrs_7f030483_27_index2 = 2;
	public static final int attrs_7f030483_27_index3 = 3;
	public static final int attrs_7f030483_27_index4 = 4;
	public static final int attrs_7f030483_27_index5 = 5;
	public static final int attrs_7f030483_27_index6 = 6;
	public static final int attrs_7f030483_27_index7 = 7;
	public static final int attrs_7f030483_27_index8 = 8;
	public static final int attrs_7f030483_27_index9 = 9;
	public static final int attrs_7f030483_27_index10 = 10;
	public static final int attrs_7f030483_27_index11 = 11;
	public static final int attrs_7f030483_27_index12 = 12;
	public static final int attrs_7f030483_27_index13 = 13;
	public static final int attrs_7f030483_27_index14 = 14;
	public static final int attrs_7f030483_27_index15 = 15;
	public static final int attrs_7f030483_27_index16 = 16;
	public static final int attrs_7f030483_27_index17 = 17;
	public static final int attrs_7f030483_27_index18 = 18;
	public static final int attrs_7f030483_27_index19 = 19;
	public static final int attrs_7f030483_27_index20 = 20;
	public static final int attrs_7f030483_27_index21 = 21;
	public static final int attrs_7f030483_27_index22 = 22;
	public static final int attrs_7f030483_27_index23 = 23;
	public static final int attrs_7f030483_27_index24 = 24;
	public static final int attrs_7f030483_27_index25 = 25;
	public static final int attrs_7f030483_27_index26 = 26;
	
	/**
	 * 16 ids from 16842901 (0x01010095): twelve small ones, then four large ones.
	 */
	public static final int attrs_01010095_16[] = new int[]{
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130903605,
		2130903614,
		2130904229,
		2130904284
	};
	/**
	 * Named positions are 0 to 10, 12 and 14; index12 reads 2130903605 and index14 reads
	 * 2130904229. Positions 11, 13 and 15 hold 16844165, 2130903614 and 2130904284.
	 */
	public static final int attrs_01010095_16_index0 = 0;
	public static final int attrs_01010095_16_index1 = 1;
	public static final int attrs_01010095_16_index2 = 2;
	public static final int attrs_01010095_16_index3 = 3;
	public static final int attrs_01010095_16_index4 = 4;
	public static final int attrs_01010095_16_index5 = 5;
	public static final int attrs_01010095_16_index6 = 6;
	public static final int attrs_01010095_16_index7 = 7;
	public static final int attrs_01010095_16_index8 = 8;
	public static final int attrs_01010095_16_index9 = 9;
	public static final int attrs_01010095_16_index10 = 10;
	public static final int attrs_01010095_16_index12 = 12;
	public static final int attrs_01010095_16_index14 = 14;
	
	/**
	 * Holds only 2130904279 (0x7f0304d7).
	 */
	public static final int attrs_7f0304d7_1[] = new int[]{
		2130904279
	};
	public static final int attrs_7f0304d7_1_index0 = 0;
	
	/**
	 * 74 ids from 16842766, with seven small ones at positions 0 to 6.
	 */
	public static final int attrs_0101000e_74[] = new int[]{
		16842766,
		16842906,
		16843039,
		16843071,
		16843088,
		16843095,
		16843098,
		2130903179,
		2130903180,
		2130903181,
		2130903182,
		2130903183,
		2130903184,
		2130903185,
		2130903186,
		2130903187,
		2130903188,
		2130903189,
		2130903408,
		2130903409,
		2130903410,
		2130903411,
		2130903412,
		2130903413,
		2130903432,
		2130903433,
		2130903503,
		2130903504,
		2130903505,
		2130903506,
		2130903507,
		2130903508,
		2130903509,
		2130903510,
		2130903516,
		2130903517,
		2130903518,
		2130903519,
		2130903520,
		2130903521,
		2130903523,
		2130903524,
		2130903532,
		2130903629,
		2130903630,
		2130903631,
		2130903632,
		2130903638,
		2130903639,
		2130903640,
		2130903641,
		2130903992,
		2130903993,
		2130903994,
		2130903995,
		2130903996,
		2130904008,
		2130904009,
		2130904010,
		2130904022,
		2130904023,
		2130904024,
		2130904098,
		2130904106,
		2130904155,
		2130904156,
		2130904157,
		2130904158,
		2130904159,
		2130904160,
		2130904161,
		2130904187,
		2130904188,
		2130904189
	};
	/**
	 * Named positions are 0 to 61 and 64 to 73. index61 reads 2130904024, positions 62 and 63 hold
	 * 2130904098 and 2130904106, index64 reads 2130904155, and index73 reads 2130904189, the last
	 * element.
	 */
	public static final int attrs_0101000e_74_index0 = 0;
	public static final int attrs_0101000e_74_index1 = 1;
	public static final int attrs_0101000e_74_index2 = 2;
	public static final int attrs_0101000e_74_index3 = 3;
	public static final int attrs_0101000e_74_index4 = 4;
	public static final int attrs_0101000e_74_index5 = 5;
	public static final int attrs_0101000e_74_index6 = 6;
	public static final int attrs_0101000e_74_index7 = 7;
	public static final int attrs_0101000e_74_index8 = 8;
	public static final int attrs_0101000e_74_index9 = 9;
	public static final int attrs_0101000e_74_index10 = 10;
	public static final int attrs_0101000e_74_index11 = 11;
	public static final int attrs_0101000e_74_index12 = 12;
	public static final int attrs_0101000e_74_index13 = 13;
	public static final int attrs_0101000e_74_index14 = 14;
	public static final int attrs_0101000e_74_index15 = 15;
	public static final int attrs_0101000e_74_index16 = 16;
	public static final int attrs_0101000e_74_index17 = 17;
	public static final int attrs_0101000e_74_index18 = 18;
	public static final int attrs_0101000e_74_index19 = 19;
	public static final int attrs_0101000e_74_index20 = 20;
	public static final int attrs_0101000e_74_index21 = 21;
	public static final int attrs_0101000e_74_index22 = 22;
	public static final int attrs_0101000e_74_index23 = 23;
	public static final int attrs_0101000e_74_index24 = 24;
	public static final int attrs_0101000e_74_index25 = 25;
	public static final int attrs_0101000e_74_index26 = 26;
	public static final int attrs_0101000e_74_index27 = 27;
	public static final int attrs_0101000e_74_index28 = 28;
	public static final int attrs_0101000e_74_index29 = 29;
	public static final int attrs_0101000e_74_index30 = 30;
	public static final int attrs_0101000e_74_index31 = 31;
	public static final int attrs_0101000e_74_index32 = 32;
	public static final int attrs_0101000e_74_index33 = 33;
	public static final int attrs_0101000e_74_index34 = 34;
	public static final int attrs_0101000e_74_index35 = 35;
	public static final int attrs_0101000e_74_index36 = 36;
	public static final int attrs_0101000e_74_index37 = 37;
	public static final int attrs_0101000e_74_index38 = 38;
	public static final int attrs_0101000e_74_index39 = 39;
	public static final int attrs_0101000e_74_index40 = 40;
	public static final int attrs_0101000e_74_index41 = 41;
	public static final int attrs_0101000e_74_index42 = 42;
	public static final int attrs_0101000e_74_index43 = 43;
	public static final int attrs_0101000e_74_index44 = 44;
	public static final int attrs_0101000e_74_index45 = 45;
	public static final int attrs_0101000e_74_index46 = 46;
	public static final int attrs_0101000e_74_index47 = 47;
	public static final int attrs_0101000e_74_index48 = 48;
	public static final int attrs_0101000e_74_index49 = 49;
	public static final int attrs_0101000e_74_index50 = 50;
	public static final int attrs_0101000e_74_index51 = 51;
	public static final int attrs_0101000e_74_index52 = 52;
	public static final int attrs_0101000e_74_index53 = 53;
	public static final int attrs_0101000e_74_index54 = 54;
	public static final int attrs_0101000e_74_index55 = 55;
	public static final int attrs_0101000e_74_index56 = 56;
	public static final int attrs_0101000e_74_index57 = 57;
	public static final int attrs_0101000e_74_index58 = 58;
	public static final int attrs_0101000e_74_index59 = 59;
	public static final int attrs_0101000e_74_index60 = 60;
	public static final int attrs_0101000e_74_index61 = 61;
	public static final int attrs_0101000e_74_index64 = 64;
	public static final int attrs_0101000e_74_index65 = 65;
	public static final int attrs_0101000e_74_index66 = 66;
	public static final int attrs_0101000e_74_index67 = 67;
	public static final int attrs_0101000e_74_index68 = 68;
	public static final int attrs_0101000e_74_index69 = 69;
	public static final int attrs_0101000e_74_index70 = 70;
	public static final int attrs_0101000e_74_index71 = 71;
	public static final int attrs_0101000e_74_index72 = 72;
	public static final int attrs_0101000e_74_index73 = 73;
	
	/**
	 * 16842804 followed by the consecutive ids 2130903511 and 2130903512; the last id, 0x7f0301d8,
	 * gives the suffix.
	 */
	public static final int attrs_01010034_3_to_7f0301d8[] = new int[]{
		16842804,
		2130903511,
		2130903512
	};
	public static final int attrs_01010034_3_to_7f0301d8_index0 = 0;
	public static final int attrs_01010034_3_to_7f0301d8_index1 = 1;
	public static final int attrs_01010034_3_to_7f0301d8_index2 = 2;
	
	/**
	 * Thirty ids from 16842927. Positions 5 to 10 hold 2130903378 to 2130903383, the same run
	 * found at positions 3 to 8 of attrs_7f030050_29.
	 */
	public static final int attrs_010100af_30[] = new int[]{
		16842927,
		16843072,
		2130903197,
		2130903294,
		2130903295,
		2130903378,
		2130903379,
		2130903380,
		2130903381,
		2130903382,
		2130903383,
		2130903824,
		2130903826,
		2130903883,
		2130903893,
		2130903957,
		2130903958,
		2130904020,
		2130904182,
		2130904184,
		2130904185,
		2130904323,
		2130904327,
		2130904328,
		2130904329,
		2130904330,
		2130904331,
		2130904332,
		2130904334,
		2130904335
	};
	
	/**
	 * Nine ids from 16842804: seven small ones, then 2130903130 and 2130904116.
	 */
	public static final int attrs_01010034_9[] = new int[]{
		16842804,
		16842904,
		16842965,
		16842998,
		16843071,
		16843072,
		16843087,
		2130903130,
		2130904116
	};
	
	/**
	 * Twelve ids from 16843552 (0x01010320), eleven small ones followed by 2130904365.
	 */
	public static final int attrs_01010320_12[] = new int[]{
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130904365
	};
	
	/**
	 * Eleven ids from 16842960 (0x010100d0): one small id, then ten large ones.
	 */
	public static final int attrs_010100d0_11[] = new int[]{
		16842960,
		2130903118,
		2130903371,
		2130903372,
		2130903492,
		2130903730,
		2130903946,
		2130903997,
		2130904153,
		2130904366,
		2130904368
	};
	
	/**
	 * Five ids from 2130903375 (0x7f03014f); positions 1 to 4 hold the consecutive ids 2130904050
	 * to 2130904053.
	 */
	public static final int attrs_7f03014f_5[] = new int[]{
		2130903375,
		2130904050,
		2130904051,
		2130904052,
		2130904053
	};
	
	/**
	 * Five ids, starting with 16842752, which is exactly 0x01010000.
	 */
	public static final int attrs_01010000_5[] = new int[]{
		16842752,
		16842970,
		2130903982,
		2130903985,
		2130904294
	};
	
	/**
	 * 16842964 followed by the consecutive ids 2130903130 and 2130903131.
	 */
	public static final int attrs_010100d4_3[] = new int[]{
		16842964,
		2130903130,
		2130903131
	};
	
	/**
	 * Holds only 16842948, the first id shared by every array whose name starts with
	 * attrs_010100c4.
	 */
	public static final int attrs_010100c4_1[] = new int[]{
		16842948
	};
	
	/**
	 * Three small ids: 16842960, then the consecutive pair 16842994 and 16842995.
	 */
	public static final int attrs_010100d0_3[] = new int[]{
		16842960,
		16842994,
		16842995
	};
	
}
