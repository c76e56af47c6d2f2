/**
 * The song being played: its chart, the score and the rules of hitting notes. Lane keys are '1'
 * to '5'; '0' or fire spends full star power.
 */
public class Gameplay {
	public static final int HIT_WINDOW = 150;
	public static final int NOTE_SCORE = 50;
	public static final int[] LANE_KEYS = { 524288, 262144, 131072, 65536, 32768 };
	public static final int BONUS_MS = 8000;

	public static int score;
	public static int streak;
	public static int multiplier = 1;
	public static boolean bonusActive;
	public static int bonusMultiplier = 2;
	/** Star power, 0 to 10; at 10 it can be spent. */
	public static int comboLevel;
	public static int crowdState;
	public static int failState;
	public static int slideStart;
	public static int[] slideTargets = { 0 };
	public static int slideValue;
	public static boolean showProgress = true;
	public static boolean specialMode;
	public static boolean debugInfo;
	public static int baseScore;
	public static int hitNotes;
	public static int missedNotes;
	public static int star2Score;
	public static int star3Score;
	public static int star4Score;
	public static int star5Score;
	public static int starRating;
	public static char[] scoreChars = new char[6];
	public static char[] streakChars = new char[4];

	public static int[] noteTimes;
	public static int[] noteLanes;
	/** 0 coming, 1 hit, 2 missed. */
	public static byte[] noteStates;
	public static int songTime;
	public static int bonusTime;
	private static int firstOpen;

	/**
	 * Starts a song on the given chart. The star thresholds are fractions of the score the notes
	 * give without multipliers.
	 */
	public static void start(int[][] chart) {
		noteTimes = chart[0];
		noteLanes = chart[1];
		noteStates = new byte[noteTimes.length];
		score = streak = comboLevel = crowdState = failState = hitNotes = missedNotes = 0;
		songTime = -2000;
		bonusTime = 0;
		firstOpen = 0;
		multiplier = 1;
		bonusActive = false;
		baseScore = noteTimes.length * NOTE_SCORE;
		star2Score = baseScore / 2;
		star3Score = baseScore;
		star4Score = baseScore * 3 / 2;
		star5Score = Math.max(1, baseScore * 2);
		slideStart = 0;
		slideTargets = new int[] { 100 };
		slideValue = 0;
	}

	public static int getScoreGoal() {
		return star5Score;
	}

	/** The multiplier a streak gives: 1 below 10, then one more each 10 notes, at most 4. */
	public static int multiplierFor(int streak) {
		return Math.min(4, 1 + streak / 10);
	}

	/** Stars for a score: 1, and one more past each threshold. */
	public static int starsFor(int s) {
		return s > star5Score ? 5 : s > star4Score ? 4 : s > star3Score ? 3 : s > star2Score ? 2 : 1;
	}

	/**
	 * Advances the song by ms: notes passing the window are missed. Keys pressed this frame hit
	 * the lane's nearest note in the window, or count as a miss.
	 */
	public static void update(int ms) {
		songTime += ms;
		if (bonusActive && (bonusTime -= ms) <= 0) {
			bonusActive = false;
			comboLevel = 0;
		}
		while (firstOpen < noteTimes.length && noteTimes[firstOpen] < songTime - HIT_WINDOW) {
			if (noteStates[firstOpen] == 0) {
				noteStates[firstOpen] = 2;
				miss();
			}
			firstOpen++;
		}
		for (int lane = 0; lane < LANE_KEYS.length; lane++) {
			if (InputHandler.isPressed(LANE_KEYS[lane])) {
				press(lane);
			}
		}
		if ((InputHandler.isPressed(1048576) || InputHandler.isPressed(16)) && comboLevel == 10 && !bonusActive) {
			bonusActive = true;
			bonusTime = BONUS_MS;
		}
		if (HudRenderer.bonusBar != null) {
			HudRenderer.setBonusPercent(bonusActive ? bonusTime * 100 / BONUS_MS : comboLevel * 10);
			HudRenderer.setComboActive(comboLevel > 0);
		}
	}

	static void press(int lane) {
		for (int i = firstOpen; i < noteTimes.length && noteTimes[i] <= songTime + HIT_WINDOW; i++) {
			if (noteStates[i] == 0 && noteLanes[i] == lane && Math.abs(noteTimes[i] - songTime) <= HIT_WINDOW) {
				noteStates[i] = 1;
				hit();
				return;
			}
		}
		miss();
	}

	static void hit() {
		streak++;
		hitNotes++;
		multiplier = multiplierFor(streak);
		score += NOTE_SCORE * multiplier * (bonusActive ? bonusMultiplier : 1);
		if (!bonusActive && streak % 10 == 0 && comboLevel < 10) {
			comboLevel++;
		}
		crowdState = 1;
		if (HudRenderer.fillBar != null) {
			HudRenderer.adjustFill(true);
		}
	}

	static void miss() {
		streak = 0;
		missedNotes++;
		multiplier = 1;
		crowdState = 0;
		if (HudRenderer.fillBar != null) {
			HudRenderer.adjustFill(false);
		}
	}

	/** True once the last note has passed and two seconds more. */
	public static boolean finished() {
		return noteTimes.length == 0 || songTime > noteTimes[noteTimes.length - 1] + 2000;
	}
}
