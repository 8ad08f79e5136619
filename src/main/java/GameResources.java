/*
 * Loads the chosen language's strings through ResourceReader, restores the settings and saved game
 * from a checksummed 10-byte RMS record, lazily loads images and looks strings up by key. All
 * state is static, so one GameResources instance fills fields that every screen reads.
 * loadLanguage must run before loadImages, since the overlay file name uses languageCode.
 * getString relies on the keys in the language file being stored in ascending order.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/*
Manages the resources/assets/strings of the game.

Strings are read from the language resources (/en.0, /en.1, ...).
*/

public class GameResources {

	/**
	 * Set at the end of loadLanguage even after a read failure, so every later call returns at
	 * once.
	 */
	private static boolean loaded = false;

	// string data
	private static short stringCount = 0;
	private static short[] stringKeys = null;
	private static String[] stringValues = null;

	// settings
	public static byte battingMode = 0;
	public static boolean musicOn = true;
	public static boolean sfxOn = true;
	
	// game
	public static boolean gameStarted = false;
	public static int savedScore = 0;
	public static int savedLives = 0;

	// images
	private static boolean imagesLoaded = false;
	public static Image digitsImage = null;
	public static Image backgroundImage = null;
	public static Image menuBackgroundImage = null;

	public static Image swingImage = null;
	public static Image ballImage = null;
	public static Image ballHighlightImage = null;
	public static Image ballsImage = null;
	public static Image wickets0Image = null;
	public static Image wickets1Image = null;
	public static Image wickets2Image = null;
	public static Image bowlerImage = null;
	public static Image batImage = null;
	public static Image overlayImage = null;
	
	// menu
	public static Image creditsImage = null;
	
	private static final String[] languageCodes = { "en", "de", "es", "fr", "it" };
	public static String languageCode;

	public GameResources(int language) {
		
		// The index must be 0 to 4, or the array access throws.
		loadLanguage(languageCodes[language]);
	}
	
	public void loadLanguage(String code) {
		
		if (loaded) {
			return;
		}
		
		// load the language file
		try {
			
			// A null code falls back to "en"; a code shorter than two characters makes the
			// substring below throw, which ends in the catch with no strings loaded.
			String initialLang = ((code == null) ? "en" : code.toLowerCase());
			
			System.out.println("Trying to load language " + initialLang);
			
			ResourceReader resReader = ResourceReader.open("/" + initialLang );
			
			// if this language doesn't exist, load only the language name
			// ie. instead of en_UK, load en
			if (resReader == null) {
				
				// load only the language name: en, de, es, fr
				initialLang = initialLang.substring(0, 2);
				
				// Fallback example: "en_UK" becomes "/en_uk", and if that resource is absent,
				// "/en".
				resReader = ResourceReader.open("/" + initialLang );
				
				// if this language doesn't exist, default to English
				if (resReader == null) {
					
					initialLang = "en";
					resReader = ResourceReader.open( "/en" );
				}
			}
			
			// set the current language
			languageCode = initialLang;
			
			// read the file
			if (resReader != null) {
				
				// The stream holds a count, then per entry a key, a flag byte (1 means two bytes
				// per character) and a length-prefixed string.
				stringCount = resReader.readShort();
				stringKeys = new short[stringCount];
				stringValues = new String[stringCount];
				
				// load the strings
				for (int i = 0; i < stringCount; i++) {
					stringKeys[i] = resReader.readShort();
					
					if (resReader.readByte() == 1) {
						stringValues[i] = resReader.readWideString();
					} else {
						stringValues[i] = resReader.readString();
					}
				}
			} else {
				stringCount = 0;
				stringKeys = null;
				stringValues = null;
			}
			
			// clean up
			resReader.close();
		} catch (Exception e) {
			
			// error
			stringCount = 0;
			stringKeys = null;
			stringValues = null;
		}
		
		// load all settings from RMS
		try {
			
			// With false the open throws if the store does not exist yet, which leads to the
			// defaults below.
			RecordStore settingsStore = RecordStore.openRecordStore("Settings", false);
			byte[] record = settingsStore.getRecord(1);
			
			// Layout: 0 batting mode, 1 music, 2 sfx, 3 game started, 4 lives, 5 to 8 score low
			// byte first, 9 checksum.
			if ( record.length != 10 ) {
				throw new Exception();
			}
			
			int checksum = 0;
			for (int i = 0; i < (record.length - 1); i++) {
				checksum += record[i];
			}
			
			// The checksum is the low byte of the signed sum of bytes 0 to 8, for example
			// 1+1+1+0+3 = 6.
			if ((byte) checksum != record[record.length - 1]) {
				throw new Exception();
			}
			
			battingMode = record[0];
			musicOn = (record[1] != 0);
			sfxOn = (record[2] != 0);
			gameStarted = (record[3] != 0);
			savedLives = record[4];
			savedScore = (record[5] & 0xFF) | ((record[6] & 0xFF) << 8) | ((record[7] & 0xFF) << 16) |
						 ((record[8] & 0xFF) << 24);
			
			settingsStore.closeRecordStore();
		} catch (Exception e) {
		
			// error
			battingMode = 0;
			musicOn = true;
			sfxOn = true;
			gameStarted = false;
			savedLives = 0;
			savedScore = 0;
		}

		loaded = true;
	}
	
	public static void saveSettings() {
	
		try {
			byte[] record = new byte[10];
			record[0] = battingMode;
			record[1] = musicOn ? (byte) 1 : (byte) 0;
			record[2] = sfxOn ? (byte) 1 : (byte) 0;
			record[3] = gameStarted ? (byte) 1 : (byte) 0;
			// Lives are cut to one byte, so only -128 to 127 round-trip.
			record[4] = (byte) savedLives;
			record[5] = (byte) (savedScore & 0xFF);
			record[6] = (byte) ((savedScore >> 8) & 0xFF);
			record[7] = (byte) ((savedScore >> 16) & 0xFF);
			record[8] = (byte) ((savedScore >> 24) & 0xFF);
			
			int checksum = 0;
			for (int i = 0; i < (record.length - 1); i++) {
				checksum += record[i];
			}
			record[record.length - 1] = (byte) checksum;
			
			RecordStore settingsStore = RecordStore.openRecordStore("Settings", true);
			// The first added record gets ID 1, which is the ID both loadLanguage and the update
			// below use.
			if (settingsStore.getNumRecords() == 0) {
				settingsStore.addRecord(record, 0, record.length);
			} else {
				settingsStore.setRecord(1, record, 0, record.length);
			}
			settingsStore.closeRecordStore();

		} catch (Exception e) {}
	}
	
	public static void loadImages() {
		
		if (imagesLoaded) {
			return;
		}
		
		// The first image that fails to load skips all later ones, and they stay null because
		// imagesLoaded is still set.
		try {
			
			// load graphics
			digitsImage = Image.createImage("/digits.png");
			swingImage = Image.createImage("/swing.png");
			ballImage = Image.createImage("/ball.png");
			ballHighlightImage = Image.createImage("/ballh.png");
			ballsImage = Image.createImage("/balls.png");
			wickets0Image = Image.createImage("/wickets0.png");
			wickets1Image = Image.createImage("/wickets1.png");
			wickets2Image = Image.createImage("/wickets2.png");
			bowlerImage = Image.createImage("/bowler.png");
			batImage = Image.createImage("/bat.png");
			overlayImage = Image.createImage("/overlay_" + languageCode + ".png");
			
			menuBackgroundImage = Image.createImage("/menubg.png");
			backgroundImage = Image.createImage("/bg.png");
			
			creditsImage = Image.createImage("/credits.png");
		} catch (Exception e) {}

		imagesLoaded = true;
	}
	
	// get a string here
	public static String getString(int key) {

		// binary search
		int start = 0;
		// Binary search over the half-open range [start, end), which returns null for a missing
		// key or when no strings loaded. Example: with keys {2,5,9} and key 9, index 1 holds 5, so
		// start becomes 2, and index 2 then matches.
		int end = stringCount;
		int index = (start + end) >> 1;
		
		while (start == end || stringKeys[index] != key) {
			
			if (start == end) {
				return null;
			} else if (stringKeys[index] > key) {
				end = index;
			}else if (stringKeys[index] < key) {
				start = index + 1;
			}
			
			index = (start + end) >> 1;
		}
		
		return stringValues[index];
	}
}
