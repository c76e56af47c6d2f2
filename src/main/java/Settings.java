/**
 * Gameplay and sync toggles (the debug pages flip them), and the values of the last result.
 */
public class Settings {
	public static boolean firstGameplayToggle;
	public static boolean secondGameplayToggle;
	public static boolean thirdGameplayToggle;
	public static boolean fourthGameplayToggle;
	public static boolean fifthGameplayToggle;
	public static boolean sixthGameplayToggle;
	public static boolean singleKeyPress;
	public static boolean unlockAllTracks;
	public static boolean ninthGameplayToggle;
	public static boolean tenthGameplayToggle;

	public static boolean stateSync;
	public static boolean timeSync;
	public static boolean tsAfterInterrupt;
	public static boolean tsoAfterInterrupt;
	public static int timeSyncOffset;
	public static boolean prepareMidi;
	public static boolean prepareHq;
	public static boolean bpmRounding;
	public static boolean bpmRoundingHalf;
	public static int midiOffset;
	public static int hqOffset;
	public static int msqnError;
	public static int trackDelay;
	public static int resumeDelay;

	public static boolean alternateIds;
	public static boolean forceReady;
	public static boolean reducedModes;
	/** The sound id of the current song. */
	public static int songSound;

	public static int resultType;
	public static int level;
	public static int reward;
	public static int points;
	public static int percent;
	public static int successCount;
	public static int failCount;
	public static int totalCount;

	/**
	 * Lays the running song's HUD out again for a new screen size.
	 */
	public static void onResize() {
		if (HudRenderer.fillBar != null) {
			HudRenderer.panelTargetX = Config.screenWidth * HudRenderer.xScale / 100 + HudRenderer.panelOffsetX;
			HudRenderer.panelY = Config.screenHeight * HudRenderer.yScale / 100;
			HudRenderer.snapIfReady();
		}
	}
}
