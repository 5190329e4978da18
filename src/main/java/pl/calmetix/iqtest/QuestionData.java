/*
 * Keeps the quiz's question state: a queue of stage entries, a position in it, and the labels,
 * options and flag bytes of the loaded stage. loadQuestionSet takes the entry at position, reads
 * and decodes the resource file it names, skips to the entry's offset and hands the stream to
 * readQuestions. readQuestions fills the item arrays only when the stage number it finds there
 * matches. removeUnknown trims a queue down to the stages listed in questionTable. Results are
 * left in the public fields, and the load methods return only a success flag.
 */
package pl.calmetix.iqtest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class QuestionData {
	/**
	 * options[i] holds the choices of item i; labels and correctAnswers use the same index.
	 */
	public String[][] options;
	public String[] labels;
	public byte[] correctAnswers;
	/**
	 * Index into questionQueue; loadQuestionSet wraps it to 0 but does not advance it.
	 */
	public int position;
	/**
	 * Vector of int[] entries laid out like questionTable rows: the stage number, the number
	 * appended to "/q" to name the resource, and the byte offset into its decoded content.
	 */
	public Vector questionQueue;
	/**
	 * questionIndex and level are reset to 0 by each load that gets past the queue lookup, whether
	 * or not the load then succeeds.
	 */
	public int questionIndex;
	public int level;
	/**
	 * Fifteen amounts, ascending from 100 to 100000.
	 */
	public long[] stakes = new long[]{100,200,250,500,750,
			1000, 2000, 2500, 5000, 7500,
			10000, 20000, 25000, 50000, 100000};
	/**
	 * Stage number last read from a stream.
	 */
	public int stage;
	
    // question number, resource file index, offset in the decoded file
    int[][] questionTable = new int[][]{
		{1,0,0},
		{2,0,1495},
		{3,0,2972},
		{4,0,4333},
		{5,0,5801},
		{6,0,7226},
		{7,0,8871},
		{8,0,10363},
		{9,0,12002},
		{10,0,13639},
		{11,0,15189},
		{12,0,16809},
		{13,0,18510},
		{14,0,20250},
		{15,0,21804},
		{17,0,23458},
		{16,0,25029},
		{19,0,26610},
		{18,0,28237},
		{21,0,29835},
		{20,0,31428},
		{23,0,33032},
		{22,0,34640},
		{25,0,36151},
		{24,0,37722},
		{26,0,39242},
		{29,0,40771},
		{28,0,42188},
		{31,0,43649},
		{30,0,45293},
		{34,0,46927},
		{35,0,48646},
		{32,0,50442},
		{33,0,51990},
		{38,0,53615},
		{39,0,55179},
		{36,0,56802},
		{37,0,58421},
		{42,0,59913},
		{43,0,61554},
		{40,0,63108},
		{41,0,64757},
		{46,0,66482},
		{47,0,67986},
		{44,0,69606},
		{45,0,71018},
		{51,0,72468},
		{50,0,74138},
		{49,0,75565},
		{48,0,77146},
		{55,1,0},
		{54,1,1776},
		{53,1,3469},
		{52,1,5087},
		{59,1,6591},
		{58,1,8277},
		{57,1,10004},
		{56,1,11847},
		{63,1,13565},
		{62,1,15347},
		{61,1,17211},
		{60,1,18943},
		{68,1,20548},
		{69,1,22278},
		{70,1,24002},
		{71,1,25620},
		{64,1,27313},
		{65,1,29120},
		{66,1,31165},
		{67,1,32987},
		{76,1,34631},
		{77,1,36364},
		{78,1,38008},
		{79,1,39657},
		{72,1,41220},
		{73,1,42645},
		{74,1,44136},
		{75,1,45733},
		{85,1,47442},
		{84,1,49060},
		{87,1,50792},
		{86,1,52370},
		{81,1,54042},
		{80,1,55865},
		{83,1,57563},
		{82,1,59261},
		{93,1,61061},
		{92,1,62614},
		{95,1,64331},
		{94,1,65937},
		{89,1,67616},
		{88,1,69125},
		{91,1,70703},
		{90,1,72292},
		{102,1,74116},
		{103,1,75628},
		{100,1,77351},
		{101,1,78983},
		{98,1,80499},
		{99,1,82150},
		{96,2,0},
		{97,2,1710},
		{110,2,3559},
		{111,2,5360},
		{108,2,7023},
		{109,2,8700},
		{106,2,10418},
		{107,2,11963},
		{104,2,13568},
		{105,2,15456},
		{119,2,17047},
		{118,2,18868},
		{117,2,20541},
		{116,2,21966},
		{115,2,23423},
		{114,2,24969},
		{113,2,26802},
		{112,2,28366},
		{127,2,29976},
		{126,2,31842},
		{125,2,33434},
		{124,2,35029},
		{123,2,36776},
		{122,2,38411},
		{121,2,40151},
		{120,2,41823},
		{137,2,43354},
		{136,2,44814},
		{139,2,46458},
		{138,2,48111},
		{141,2,49418},
		{140,2,50942},
		{143,2,52594},
		{142,2,54116},
		{129,2,55594},
		{128,2,57070},
		{131,2,58661},
		{130,2,59989},
		{133,2,61528},
		{132,2,63009},
		{135,2,64531},
		{134,2,66057},
		{152,2,67426},
		{153,2,69059},
		{154,2,70551},
		{155,2,72257},
		{156,2,73870},
		{157,2,75487},
		{158,2,77043},
		{159,2,78718},
		{144,3,0},
		{145,3,1514},
		{146,3,2964},
		{147,3,4505},
		{148,3,6113},
		{149,3,7560},
		{150,3,9156},
		{151,3,10912},
		{171,3,12756},
		{170,3,14508},
		{169,3,15963},
		{168,3,17745},
		{175,3,19557},
		{174,3,21202},
		{173,3,22831},
		{172,3,24594},
		{163,3,26176},
		{162,3,27857},
		{161,3,29374},
		{160,3,31039},
		{167,3,32827},
		{166,3,34461},
		{165,3,36088},
		{164,3,37745},
		{186,3,39464},
		{187,3,41178},
		{184,3,42900},
		{185,3,44443},
		{190,3,46196},
		{191,3,47835},
		{188,3,49463},
		{189,3,51048},
		{178,3,52655},
		{179,3,54388},
		{176,3,56025},
		{177,3,57728},
		{182,3,59214},
		{183,3,60776},
		{180,3,62342},
		{181,3,63895},
		{205,3,65647},
		{204,3,67381},
		{207,3,68884},
		{206,3,70627},
		{201,3,72187},
		{200,3,73874},
		{203,3,75545},
		{197,3,76978},
		{196,3,78582},
		{199,3,80536},
		{198,4,0},
		{193,4,1540},
		{192,4,3343},
		{195,4,4942},
		{194,4,6805},
		{220,4,8462},
		{221,4,10273},
		{222,4,11881},
		{223,4,13591},
		{216,4,15217},
		{217,4,16929},
		{218,4,18609},
		{219,4,20250},
		{212,4,21682},
		{213,4,23345},
		{214,4,24991},
		{215,4,26772},
		{208,4,28256},
		{209,4,30040},
		{210,4,31725},
		{239,4,34802},
		{238,4,36453},
		{237,4,37983},
		{236,4,39495},
		{235,4,41047},
		{234,4,42728},
		{233,4,44326},
		{232,4,45834},
		{231,4,47606},
		{230,4,49129},
		{229,4,50645},
		{228,4,52088},
		{227,4,53674},
		{226,4,55262},
		{224,4,56943},
		{254,4,58595},
		{255,4,60040},
		{252,4,61591},
		{253,4,63161},
		{250,4,64488},
		{251,4,66088},
		{248,4,67841},
		{249,4,69348},
		{246,4,70771},
		{247,4,72352},
		{244,4,74084},
		{245,4,75620},
		{242,4,77270},
		{243,4,78913},
		{240,5,0},
		{241,5,1628},
		{275,5,3369},
		{274,5,4811},
		{273,5,6478},
		{272,5,8064},
		{279,5,9675},
		{278,5,11304},
		{277,5,13054},
		{276,5,14603},
		{283,5,16107},
		{282,5,17620},
		{281,5,19331},
		{280,5,21083},
		{287,5,22656},
		{286,5,24307},
		{285,5,25879},
		{284,5,27348},
		{258,5,29015},
		{259,5,30707},
		{256,5,32227},
		{262,5,33849},
		{263,5,35355},
		{260,5,36957},
		{261,5,38559},
		{266,5,39965},
		{267,5,41602},
		{264,5,43203},
		{265,5,44726},
		{270,5,46377},
		{271,5,48015},
		{268,5,49515},
		{269,5,51130},
		{305,5,52725},
		{304,5,54276},
		{307,5,55647},
		{306,5,57288},
		{309,5,58762},
		{308,5,60544},
		{311,5,62043},
		{310,5,63583},
		{313,5,64951},
		{312,5,66551},
		{315,5,68368},
		{314,5,69825},
		{317,5,71361},
		{316,5,73042},
		{319,5,74564},
		{288,5,76108},
		{289,5,77711},
		{290,6,0},
		{291,6,1597},
		{292,6,3288},
		{293,6,4879},
		{294,6,6335},
		{295,6,7967},
		{296,6,9524},
		{297,6,11239},
		{298,6,12950},
		{299,6,14668},
		{300,6,16204},
		{302,6,17621},
		{303,6,19211},
		{343,6,20625},
		{342,6,21970},
		{341,6,23566},
		{340,6,24968},
		{339,6,26439},
		{338,6,27905},
		{337,6,29355},
		{336,6,30736},
		{351,6,32378},
		{350,6,33930},
		{349,6,35493},
		{348,6,36933},
		{347,6,38603},
		{346,6,40275},
		{345,6,41955},
		{344,6,43562},
		{326,6,45125},
		{327,6,46701},
		{324,6,48262},
		{325,6,50008},
		{322,6,51452},
		{323,6,53283},
		{320,6,54864},
		{321,6,56410},
		{334,6,58091},
		{332,6,59607},
		{333,6,61274},
		{330,6,62635},
		{331,6,64195},
		{328,6,65958},
		{329,6,67501},
		{373,6,69241},
		{372,6,70778},
		{375,6,72262},
		{374,6,73834},
		{369,6,75290},
		{368,6,77029},
		{371,7,0},
		{370,7,1490},
		{381,7,3059},
		{380,7,4590},
		{383,7,6144},
		{382,7,7822},
		{377,7,9345},
		{376,7,11069},
		{379,7,12553},
		{378,7,14023},
		{356,7,15798},
		{357,7,17469},
		{358,7,19117},
		{359,7,20722},
		{352,7,22299},
		{353,7,23836},
		{355,7,25400},
		{364,7,26831},
		{365,7,28558},
		{366,7,30154},
		{367,7,31664},
		{360,7,33354},
		{361,7,34799},
		{362,7,36634},
		{363,7,38304},
		{385,7,39783},
		{384,7,41497},
	
    };
	/**
	 * Nulls unknown entries in place so the indexes stay valid during the loop, then removes one
	 * null per removeElement call until none is left, keeping the order of the survivors. For
	 * example, entries numbered 5, 999 and 7 leave 5 and 7 when 999 is absent from column 0. Each
	 * entry costs a linear scan of questionTable.
	 */
	public final void removeUnknown(Vector stages) {
		int stagesSize = stages.size();
		for (int i = 0; i<stagesSize; i++) {
			boolean known = false;
			// Each entry must be a non-null int[]; only slot 0 is compared.
			int[] stage = (int[]) stages.elementAt(i);
			for (int j = 0; j<questionTable.length; j++) {
				if (questionTable[j][0] == stage[0]){
					known = true;
					break;
				}
			}
			if (!known) {
				stages.setElementAt(null, i);
			}
		}
		while (stages.removeElement(null));
	}
	/**
	 * Loads the set for the stage at position, wrapping position to 0 once it runs past the queue;
	 * an empty queue throws. The question index and level are reset before anything is read.
	 */
	public final boolean loadQuestionSet() {
		boolean b;
		// With three entries, position 3 and position 5 both restart at 0.
		if (position >= questionQueue.size()){
			position = 0;
		}
		int[] currentStage = (int[]) questionQueue.elementAt(position);
		questionIndex = 0;
		level = 0;
		InputStream inputStream = null;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			inputStream = ResourceLoader.openResource("/q" + currentStage[1]);
			// The whole file is copied into memory because decode takes one complete byte array;
			// the loop ends on -1 or on a zero-length read.
			byte[] buff = new byte[5000];
			int read;
			while ((read = inputStream.read(buff)) > 0) {
				buffer.write(buff, 0, read);
			}
		} catch (IOException e) {
			// The finally block still closes the stream, and the previous stage's arrays stay in
			// place.
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		ByteArrayInputStream inputBuffer = ResourceLoader.decode(buffer.toByteArray()); 
		// Compared by identity with the sentinel object, not by content.
		if (inputBuffer == ResourceLoader.INVALID_STREAM) {
			b = false;
		} else {
			// The offset counts decoded bytes. Entry {2,0,1495} opens "/q0", decodes it and skips
			// 1495 bytes to where stage 2 should begin.
			inputBuffer.skip(currentStage[2]);

			// Passing the expected stage number lets readQuestions reject an offset that lands on
			// a different record.
			b = readQuestions(inputBuffer, currentStage[0]);
		}
		return b;
	}

	/**
	 * Layout: 2-byte stage number, 1-byte item count, then per item a 1-byte flag, a label string,
	 * a 1-byte option count and that many strings. On a mismatch only stage is overwritten;
	 * earlier labels, options and correctAnswers stay.
	 */
	private final boolean readQuestions(ByteArrayInputStream input, int stageNumber) 
		{
		boolean b;
		stage = (int) DataReader.readNumber(input, 2);
		if (stage == stageNumber){
			int optionsArraySize = (int) DataReader.readNumber(input, 1);

			// All three arrays are replaced rather than reused, and all share this item count.
			labels = new String[optionsArraySize];
			options = new String[optionsArraySize][];
			
			correctAnswers = new byte[optionsArraySize];
			for (int i = 0; i<options.length; i++){
				// Narrowed to byte, so values above 127 wrap to negatives.
				correctAnswers[i] = (byte) DataReader.readNumber(input, 1);  
				labels[i] = DataReader.readString(input);
				// Counts must stay within 0..127, because a larger value turns negative and the
				// array creation below throws NegativeArraySizeException.
				byte optionsSize = (byte) DataReader.readNumber(input, 1);

				options[i] = new String[optionsSize];  
				for (byte j = 0; j<optionsSize;j++) {
					options[i][j] = DataReader.readString(input);  
				}
			}
			b = true;
		} else {
			b = false;
		}
		return b;
	}

}
