/*
 * Holds the state of a full-screen canvas screen and runs its setup, a send-confirmation flow and
 * its text loading. The constructor creates the settings object, switches to full-screen mode,
 * starts the canvas thread, registers itself as the shared GameCanvas instance, starts a
 * PathFinder, and then loads an image and three blocks of wrapped text. The send flow is a small
 * state machine in sendState. A background thread performs the send and, when it finishes, writes
 * resultText and moves screenState to 3.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Besides its own fields, it uses inherited members of GameCanvas: timeout, pathFinder,
 * screenState and several static helpers.
 */
public final class CookScreen extends GameCanvas implements Runnable {
	/**
	 * Static, so every CookScreen shares one Hero.
	 */
	public static Hero hero;
	private Image angleImage;
	public String[] gemInfoTexts;
	public String[] labels;
	public int listIndex = 0;
	public String heroTag;
	public String bonusCode;
	public int bonusCount;
	public boolean hasExtra = false;
	public TextBox upperBox;
	public TextBox lowerBox;
	public String[] itemNames;
	/**
	 * Static like hero, so these byte arrays are shared by all instances rather than held per
	 * screen.
	 */
	public static byte[] lightLevels;
	public static byte[] packedDataB;
	public int exitCounter;
	public boolean tipVisible;
	public boolean helpVisible;
	public boolean confirmVisible;
	public int dialogMode = 0;
	public String[] dialogLines;
	public int dialogButton;
	public int panelX;
	public int panelY;
	public int panelHeight;
	public Image bgImage;
	public Image frameImage;
	public Image arrowImage;
	public Image cursorImage;
	public Image iconImage;
	public Image titleImage;
	public Image buttonImage;
	public Image barImage;
	public Image panelImage;
	public Image borderImage;

	public boolean gridFocus = true;

	public int animFrame = 0;
	public int scrollOffset = 0;
	public int itemCount;
	public int cursorRow;
	public int cursorColumn;
	public Equipment[] bagItems;
	public Equipment selected;

	/**
	 * Ten entries that are not consecutive, so code reading it by position gets these values
	 * rather than its own index.
	 */
	public byte[] attrIndexes = new byte[] { 0, 1, 2, 3, 7, 9, 10, 11, 12, 13 };
	/**
	 * Also ten entries, but 9 appears twice, so two positions map to the same value.
	 */
	public byte[] attrOrder = { 0, 1, 7, 9, 2, 9, 3, 5, 4, 11 };
	public Image[] itemIcons;
	public Image bgImage2;
	private String message;
	private int messageX;
	private int messageY;
	private boolean dialogShown = false;
	private boolean messagePending = false;
	private int branchFlag;
	public boolean confirmAction = false;
	public Slot[] slots;

	public int frame = 0;
	public int pageIndex;
	public int pageCount;

	public String itemName;
	public String itemPrice;
	public String[] itemDetails;
	public boolean detailVisible = false;
	private Slot currentSlot;
	private Slot[] targetSlots;
	private Image dialogImage;

	/**
	 * Fourteen values, an even count, so they can be read as seven coordinate pairs.
	 */
	public int[] buttonPositions = { 42, 63, 89, 63, 42, 86, 89, 86, 42, 109, 51, 136, 94, 136 };
	public int buttonIndex = 0;
	public boolean buttonPressed = false;
	public Image coinImage;
	public int coinCount = 0;
	private Image headerImage;
	public int accumulator;
	public int counterLimit;
	public int tickCount = 0;
	public String statusText;
	public int statusValue;
	/**
	 * A field initializer, so this image loads before the constructor body runs, and so before the
	 * settings object is created.
	 */
	public Image starImage = GameCanvas.loadImage("/hero/star.png");
	public String tipText;
	private int tipIndex;
	private String sendText;
	private int sendIndex;
	/**
	 * A Vector, whose methods are synchronized, so it can be touched from the canvas thread and
	 * the send thread alike.
	 */
	private Vector messageQueue = new Vector<>();
	private boolean firstRun = true;
	public boolean sendRequested = false;
	public boolean sendConfirmOpen = false;
	public int sendCost = 0;
	public int sendState = 0;
	public int sendChoice = 0;
	public String[] sendLines;
	public boolean sendLocked;
	public Image sendImage;
	public int sendOffset;
	public String[] shopLines;
	public int shopSelection = -1;
	public String shopTitle;
	public boolean shopOpen = false;
	public Effect effect;
	private int effectTimer = 0;
	private boolean effectRunning = false;
	private String effectText;
	public boolean paused = false;
	public int pauseTimer = 0;
	public int pauseOption;
	public boolean menuOpen;
	public int menuIndex;
	public boolean active = true;
	private Image menuImage;
	private Image menuBackImage;
	private int menuOffset;
	private boolean actionMenuOpen;
	private boolean actionMenuReady = false;
	private Image actionImage;
	public long flagBits;
	/**
	 * Fourteen entries, twice as many as tipDescriptions.
	 */
	public String[] categoryNames = { "\u9632\u5fa1\u529b\u52a020", "\u52a0\u6ee1\u8840", "\u52a0\u6ee1\u4f53\u529b",
			"\u7b49\u7ea7\u52a01", "\u8840\u91cf\u4e0a\u9650\u52a0100", "\u83b7\u5f971\u91d1",
			"\u653b\u51fb\u529b\u52a020", "\u77ff\u77f3\u7c7b", "\u6750\u6599\u7c7b", "\u88c5\u5907\u7c7b",
			"\u5377\u8f74\u7c7b", "\u5b9d\u77f3\u7c7b", "\u6062\u590d\u836f\u54c1", "\u98df\u7269\u7c7b" };
	/**
	 * Seven entries. Each one begins with the same run of spaces.
	 */
	public String[] tipDescriptions = {
			"     \u9ad8\u7ea7\u602a\u7684\u653b\u51fb\u662f\u975e\u5e38\u5f3a\u52b2\u7684\u3002\u5982\u679c\u4f60\u4e0d\u613f\u610f\u53bb\u8d2d\u4e70\u548c\u5408\u6210\u575a\u56fa\u7684\u76d4\u7532\u6216\u9632\u5177\uff0c\u90a3\u4e48\u7b80\u5355\u5347\u7ea7\u9632\u5fa1\u529b\u4e5f\u53ef\u4ee5\u4f7f\u4f60\u62b5\u5fa1\u5f3a\u52b2\u7684\u653b\u51fb\u3002",
			"     \u53d7\u5230\u9ad8\u7ea7\u602a\u7269\u7684\u653b\u51fb\uff0c\u8840\u91cf\u5c06\u524a\u51cf\u5f88\u5feb\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u4e3b\u4eba\u516c\u5c06\u6b7b\u4ea1\uff0c\u6b64\u9879\u529f\u80fd\u5c06\u4f7f\u4e3b\u4eba\u516c\u9a6c\u4e0a\u6062\u590d\u6ee1\u8840\u3002",
			"     \u4e3b\u4eba\u516c\u7684\u4f53\u529b\u662f\u6e38\u620f\u4e2d\u6700\u91cd\u8981\u7684\u90e8\u5206\uff0c\u8dd1\u6b65\uff0c\u6316\u77ff\uff0c\u91c7\u96c6\u7b49\u90fd\u4f1a\u6d88\u8017\u5927\u91cf\u7684\u4f53\u529b\uff0c\u5982\u679c\u4e0d\u53ca\u65f6\u8865\u5145\uff0c\u90a3\u4e48\u4e3b\u4eba\u516c\u6709\u53ef\u80fd\u9047\u5230\u66f4\u5927\u7684\u5a01\u80c1\u3002",
			"     \u82e6\u7ec3\u7ea7\u522b\u53ef\u80fd\u662fRPG\u6e38\u620f\u4e2d\u6bd4\u8f83\u65e0\u804a\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u65f6\u95f4\u7d27\u8feb\uff0c\u90a3\u4e48\u8fd9\u9879\u529f\u80fd\u80fd\u4f7f\u4f60\u8f7b\u677e\u5f97\u5230\u7b49\u7ea7\u52a01\u7684\u6548\u679c\u3002",
			"     \u4e3b\u89d2\u5728\u7b49\u7ea7\u76f8\u5bf9\u6bd4\u8f83\u4f4e\u65f6\u5019\u5f88\u5bb9\u6613\u53d7\u5230\u9ad8\u7ea7\u602a\u7269\u5f97\u653b\u51fb\u800c\u635f\u5931\u5927\u91cf\u5f97\u8840\u3002\u6b64\u529f\u80fd\u5f00\u53d1\u540e\uff0c\u53ef\u4ee5\u5c06\u4e3b\u89d2\u5f97\u8840\u91cf\u4e0a\u9650\u5927\u5927\u589e\u52a0\u3002\u4ece\u800c\u4f7f\u6b7b\u4ea1\u5f97\u51e0\u7387\u5927\u5927\u964d\u4f4e\u3002",
			"     \u91d1\u94b1\u662f\u6e38\u620f\u4e2d\u4e0d\u53ef\u7f3a\u5c11\u7684\u90e8\u5206\uff0c\u5982\u679c\u4f60\u89c9\u5f97\u6253\u602a\u8d5a\u94b1\u662f\u5f88\u8f9b\u82e6\u7684\u4e8b\u60c5\u3002\u8f7b\u677e\u83b7\u5f971\u4e2a\u91d1\u5e01\u6216\u8bb8\u5bf9\u4f60\u989d\u6e38\u620f\u8fdb\u7a0b\u6709\u5f88\u5927\u7684\u63a8\u52a8\u4f5c\u7528\u3002",
			"     \u9ad8\u7ea7\u602a\u7269\u7684\u9632\u5fa1\u662f\u5f88\u5389\u5bb3\u7684\u3002\u5982\u679c\u4f60\u7684\u6b66\u5668\u7a7f\u4e0d\u900f\u90a3\u575a\u786c\u7684\u517d\u76ae\uff0c\u90a3\u4e48\u4f60\u7684\u751f\u547d\u5c06\u53d7\u5230\u6700\u4e25\u91cd\u7684\u5a01\u80c1\u3002\u8fdb\u653b\u624d\u662f\u6700\u597d\u7684\u9632\u5b88\uff01" };

	public String[] statNames;
	public String resultText;
	public boolean resultVisible = false;
	public boolean resultPending = false;
	private int sendDelay = 0;
	public boolean timerStarted = false;
	public String[] helpLines;
	/**
	 * The starting value against which timeLeft is measured.
	 */
	public int timeLimit = 360;
	public int timeLeft;

	/**
	 * Twelve entries.
	 */
	public int[] costTable = { 39, 15, 20, 23, 57, 31, 37, 40, 18, 53, 45, 85 };

	// Handles the keys of the send confirmation and starts the send in the background
	private void handleSendKeys() {
		// sendState 0 waits for an answer, 2 means a send has started, and 1 means it failed. Keys
		// are only checked in states 0 and 1, so while a send is in progress, or after it
		// succeeds, key presses here do nothing.
		if (sendState == 0) {
			// This key closes the confirmation without sending and leaves sendState at 0.
			if (GameCanvas.isKeyPressed(524288)) {
				sendConfirmOpen = false;
				return;
			}
			if (GameCanvas.isKeyPressed(262144)) {
				// The delay grows with the cost. For example, sendCost 0 gives 800, and sendCost
				// 250 gives 1050. The value is copied into the inherited timeout.
				sendDelay = 800 + sendCost;
				// This is set before the thread starts, so a second press on the next call cannot
				// launch another send.
				sendState = 2;
				super.timeout = sendDelay;
				// The send runs on its own thread, so this method returns right away while the
				// send is still going.
				new Thread() {
					public final synchronized void run() {
						boolean sent;
						// When skipSend is set, the settings call is never made and the outcome
						// counts as a success.
						if (GameCanvas.skipSend) {
							sent = true;
						} else {
							// Uses the Settings object built in the constructor, so this key
							// handling is only meaningful after construction has finished.
							sent = GameMIDlet.instance.settings.send(CookScreen.this.sendText, true);
						}
						// On success, sendState stays at 2, so the confirmation keys remain
						// ignored after applyActionOf has run.
						if (sent) {
							CookScreen.this.resultText = "\u53d1\u9001\u6210\u529f";
							CookScreen.applyActionOf(CookScreen.this);
						} else {
							CookScreen.this.resultText = "\u53d1\u9001\u5931\u8d25";
							// On failure, sendState becomes 1, which lets the back key below
							// return to 0 and offer the send again.
							CookScreen.this.sendState = 1;
						}
						// Both outcomes end here. resultText is written before the state changes.
						CookScreen.this.screenState = 3;
					}
				}.start();
				return;
			}
		} else if (sendState == 1 && GameCanvas.isKeyPressed(524288)) {
			sendState = 0;
		}
	}

	public CookScreen() {
		// Runs first, so the Settings object exists before the canvas thread starts and before any
		// send can use it.
		GameMIDlet.instance.settings = new Settings(GameMIDlet.instance, "/my.png");
		setFullScreenMode(true);
		// Setup runs before the thread starts, so the thread's first pass sees an initialised
		// canvas.
		initCanvas();
		// Starts a thread whose run method belongs to this object, because it implements Runnable.
		new Thread(this).start();
		// Set only after the thread is running. Until this line, GameCanvas.instance does not
		// point to this screen.
		GameCanvas.instance = this;
		// Stored in the inherited field first and started afterwards, so the field is set before
		// the PathFinder runs.
		super.pathFinder = new PathFinder();
		super.pathFinder.start();
		angleImage = GameCanvas.loadImage("/angle.png");
		// Called last, so the text arrays stay null until construction finishes.
		loadTextData();
	}

	private void loadTextData() {
		GameCanvas.splitText(CraftItem.describeRecipes(), 150);
		// One long literal, with '|' and '||' between its pieces, is passed to splitText using the
		// same 150 width as the other calls.
		gemInfoTexts = GameCanvas.splitText("2\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7+4\u53f7 |\u653b\u51fb\u52a02 \u9632\u5fa1\u52a02\uff0c|\u654f\u6377\u52a01  \u9700\u8981\u7b49\u7ea76||2\u53f7+5\u53f7 |\u653b\u51fb\u529b\u52a03 \u654f\u6377\u52a01 \uff1b |\u9700\u8981\u7b49\u7ea710||3\u53f7+7\u53f7 |\u52a05\u9632\u5fa1 \u52a020\u8840\u91cf\u4e0a\u9650|\u52a01\u529b\u91cf\uff1b \u9700\u8981\u7b49\u7ea715||10\u53f7\uff0b11\u53f7|\u653b\u51fb\uff0b5 \u529b\u91cf\uff0b2|\u654f\u6377\uff0b1\uff1b\u9700\u8981\u7b49\u7ea720||5\u53f7\uff0b9\u53f7 |\u654f\u6377\u52a05\uff0c\u9632\u5fa1\u529b\uff0b5|\u9700\u8981\u7b49\u7ea79 ||7\u53f7\uff0b12\u53f7|\u8840\u91cf\u4e0a\u9650\u52a050 |\u9700\u8981\u7b49\u7ea715||15\u53f7\uff0b19\u53f7|\u52a050\u4f53\u529b\u4e0a\u9650|\u52a05\u529b\u91cf \u52a05\u654f\u6377\uff1b|\u9700\u8981\u7b49\u7ea730||16\u53f7\uff0b19\u53f7|\u654f\u6377\uff0b7 \u9632\u5fa1\u529b\uff0b3\uff0c|\u5438\u88405\uff05|\u9700\u8981\u7b49\u7ea730||3\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7\uff0b3\u53f7\uff0b5\u53f7|\u9632\u5fa1\uff0b5\uff0c\u653b\u51fb\u529b\uff0b3|\u9700\u8981\u7b49\u7ea76 ||2\u53f7\uff0b4\u53f7\uff0b5\u53f7|\u653b\u51fb\u529b\uff0b3 |\u529b\u91cf\uff0b1\uff0c\u654f\u6377\uff0b2    |\u9700\u8981\u7b49\u7ea77 ||7\u53f7\uff0b8\u53f7\uff0b13\u53f7|\u8840\u91cf\u4e0a\u9650\u52a060|\u9632\u5fa1\u52a010         |\u9700\u8981\u7b49\u7ea715||14\u53f7\uff0b17\u53f7\uff0b20\u53f7|\u529b\u91cf\uff0b10 \u654f\u6377\uff0b10\uff0c|\u6c38\u4e0d\u78e8\u635f |\u5408\u6210\u51e0\u7387\u63d0\u9ad815\uff05|\u9700\u8981\u7b49\u7ea725||18\u53f7\uff0b19\u53f7\uff0b20\u53f7|\u529b\u91cf+20\uff0c\u5438\u88403\uff05|\u6c38\u4e0d\u78e8\u635f |\u9700\u8981\u7b49\u7ea730||19\u53f7\uff0b19\u53f7\uff0b20\u53f7|\u654f\u6377\uff0b20 |\u8840\u91cf\u4e0a\u9650\uff0b150|\u6c38\u4e0d\u78e8\u635f   |\u9700\u8981\u7b49\u7ea740||4\u5b54\u7269\u54c1\u9576\u5d4c\u5b9d\u77f3\uff1a|1\u53f7\uff0b2\u53f7\uff0b3\u53f7\uff0b3\u53f7|\u653b\u51fb\uff0b5\uff0c\u9632\u5fa1\uff0b5|\u654f\u6377\uff0b2 |\u7b49\u7ea7\u9700\u898110||1\u53f7\uff0b2\u53f7\uff0b3\u53f7\uff0b4\u53f7|\u653b\u51fb\u529b\uff0b15|\u654f\u6377\uff0b1 |\u9700\u8981\u7b49\u7ea710||3\u53f7\uff0b4\u53f7\uff0b6\u53f7\uff0b7\u53f7|\u9632\u5fa1\u52a020\uff1b\u529b\u91cf\u52a05|\u9700\u8981\u7b49\u7ea715||5\u53f7\uff0b9\u53f7\uff0b11\u53f7\uff0b13\u53f7|\u52a00\u4f53\u529b\u4e0a\u9650|\u52a05\u654f\u6377 |\u7b49\u7ea7\u8981\u6c4220||12\u53f7\uff0b16\u53f7\uff0b16\u53f7\uff0b17\u53f7|\u52a0100\u8840\u91cf\u4e0a\u9650|\u52a010\u529b\u91cf,\u52a010\u654f\u6377  |\u7b49\u7ea7\u8981\u6c4240", 150);
		// Filled the same way as gemInfoTexts: one separator-joined literal, width 150, stored in
		// labels.
		labels = GameCanvas.splitText("\u6263\u4e09\u7d20|\u914d\u6599\uff1a|\u767d\u841d\u535c\u3001\u82b1\u53f6\u8349\u548c\u73ab\u7470\u82b1|\u6548\u679c\uff1a\u8840\uff0b20||\u6284\u767d\u83dc|\u914d\u6599\uff1a|\u5927\u767d\u83dc5\uff0c\u5c0f\u767d\u83dc1|\u6548\u679c\uff1a\u8840\uff0b70||\u91ce\u4e09\u9999|\u914d\u6599\uff1a|\u91ce\u5c71\u83c7 \u751c\u5fc3\u83dc \u82b1\u5fc3\u841d\u535c|\u6548\u679c\uff1a|\u4f53\u529b\uff0b50 \u8840\uff0b50||\u51c9\u62cc\u841d\u535c|\u914d\u6599\uff1a|\u5c0f\u841d\u535c\uff0c\u94f6\u53f6\u83491|\u6548\u679c\uff1a\u4f53\u529b\uff0b30||\u7206\u7092\u5377\u5fc3\u83dc:|\u914d\u6599\uff1a\u5377\u5fc3\u83dc2|\u8840\uff0b50||\u5c0f\u9e21\u987f\u8611\u83c7:|\u914d\u6599|\u9e21\u80895\uff0c\u9999\u83c73|\u6548\u679c\uff1a\u8840\uff0b50\uff0c\u4f53\u529b\u52a030||\u7ea2\u70e7\u8089|\u914d\u6599\uff1a|\u9ad8\u7ea7\u732a\u80893\uff0c\u5927\u767d\u83dc\uff0c\u5c0f\u767d\u83dc|\u6548\u679c\uff1a\u8840\uff0b100||\u7f8e\u5473\u732a\u6392|\u914d\u6599\uff1a\u6781\u54c1\u732a\u8089\uff0c\u5589\u5934\u83c72|\u6548\u679c\uff1a|\u8840\uff0b50\uff0c\u4f53\u529b\u52a030||\u6ecb\u8865\u86c7\u8089|\u9ad8\u7ea7\u86c7\u80892\uff0c\u91d1\u53f6\u83492|\u8840\uff0b60\uff0c\u4f53\u529b\uff0b30||\u86c7\u7fb9|\u914d\u6599\uff1a|\u6781\u54c1\u86c7\u80891\uff0c\u73ab\u7470\u82b13|\u4f53\u529b\u52a0100||\u8611\u83c7\u7096\u8089|\u914d\u6599\uff1a|\u6781\u54c1\u732a\u80893\uff0c\u9999\u83c72|\u6548\u679c\uff1a|\u8840\u91cf\uff0b70 \u4f53\u529b\u52a060||\u6392\u9aa8\u7389\u7c73|\u914d\u6599\uff1a|\u6781\u54c1\u732a\u80895\uff0c|\u5589\u5934\u83c7\uff0c\u739b\u96c5\u7389\u7c733|\u8840\u52a0100\uff0c\u4f53\u529b\u52a0100||\u83ca\u82b1\u8336|\u914d\u6599\uff1a\u83ca\u82b110|\u6548\u679c\uff1a\u4f53\u529b\u52a080||\u9c9c\u82b1\u8336|\u914d\u6599\uff1a|\u91d1\u83ca\u82b15\uff0c\u73ab\u7470\u82b15|\u6548\u679c\uff1a\u4f53\u529b\u52a0100||\u7389\u7c73\u8336|\u914d\u6599\uff1a|\u751c\u7389\u7c733 \u73ab\u7470\u82b110\uff0c\u94f6\u83ca\u82b11|\u6548\u679c\uff1a\u4f53\u529b\u52a0150|", 150);
	}

}
