/**
 * Draws the in-game heads-up display from static state: a fill meter, two side panels, a bonus
 * bar, a combo bar, the multiplier label, timed text messages, a score-goal progress row and
 * optional debug text. init must run before anything else, because it loads sprite set 2, builds
 * every FrameSprite and measures sizes through FrameSprite.bounds. computeBounds overwrites that
 * shared array, so each read must follow its own call. Game logic changes the state through
 * adjustFill, showMessage, setComboActive and setBonusPercent, updateTimers counts the message
 * timer down, and render draws everything each frame. slideProgress moves both panels from
 * panelStartX to panelTargetX, and snapPanels puts them at the target.
 */
public class HudRenderer {

	public static FrameSprite progressBar;

	/**
	 * One sprite switched between animation 12, the row background, and animation 13, a single
	 * tick, so the last setAnimation call decides what the next drawAt shows.
	 */
	public static FrameSprite tickMarks;

	/**
	 * Width of animation 11 from bounds[4]; drawProgress puts the bar 115 percent of this width in
	 * from the right edge.
	 */
	private static int barWidth;

	/**
	 * bounds[0] of animation 12, added with tickOffset to the bar x to find where the tick row
	 * ends.
	 */
	private static int barOffset;

	private static int tickOffset;

	private static int tickY;

	/**
	 * Half of this plus one is taken off tickOffset to get the pixel range the ticks can cover.
	 */
	private static int tickHeight;

	/**
	 * Width of one tick frame, used as the step between ticks; it must be positive for the tick
	 * loop to end.
	 */
	private static int tickSpacing;

	public static FrameSprite fillBar;

	public static FrameSprite leftPanel;

	public static FrameSprite rightPanel;

	public static boolean paused = false;

	public static FrameSprite bonusBar;

	public static FrameSprite comboBar;

	/**
	 * Fill animation width minus one; scales fillOffset.
	 */
	public static int maxFill;

	/**
	 * Set to 2 when the fill rises across 33 and to 1 when it drops below 33; resetState puts it
	 * back to 0.
	 */
	public static int thresholdFlag = 0;
	/**
	 * Kept between 0 and 100 by adjustFill; starts at 50.
	 */
	public static int fillPercent;

	/**
	 * (50 - fillPercent) * maxFill / 100, so it is 0 at half fill. With maxFill 99 and fill 70 it
	 * is -1980 / 100 = -19.
	 */
	public static int fillOffset;

	/**
	 * Added to the fill on each increase; drainStep is taken off on each decrease, so one decrease
	 * undoes two increases.
	 */
	public static int fillStep = 2;
	public static int drainStep = 4;

	/**
	 * Set in init as xScale percent of screen width plus panelOffsetX; a 240 wide screen gives 4.
	 */
	public static int panelTargetX;
	public static int panelY;

	public static int xScale = 2;
	public static int yScale = 2;
	public static int spareScale = 2;

	public static int spareStep = 7;

        /**
         * Distance above viewHeight at which the first message line is drawn.
         */
        public static int messageMargin=20;

	public static int panelStartX;

	public static int bonusWidth;
	public static int bonusHeight;

	public static int messageState = 0;

	public static BitmapFont smallFont;
	public static BitmapFont largeFont;

	/**
	 * Eight strings loaded in init. showMessage reads entries by index: 0 for streaks, 5 for
	 * penalties and 7 for each decrease.
	 */
	public static String[] messages;

	public static char[] messageLine1;
	public static char[] messageLine2;

	/**
	 * Set to messageDuration by showMessage and lowered by updateTimers; messages are drawn only
	 * while it is above 0.
	 */
	public static int messageTimer;
	public static int messageDuration=1500;

	/**
	 * Streak value put in place of "%0" in message 0.
	 */
	public static int milestone = 0;

	/**
	 * render checks each flag before drawing its sprite.
	 */
	public static boolean drawFillBar = true;
	public static boolean drawBonusBar = true;
	public static boolean drawLeftPanel = true;
	public static boolean drawRightPanel = true;
	public static int panelOffsetX = 0;

	public static void drawProgress() {
		if (!Gameplay.showProgress || Account.gameMode != 0)
			return;

		int scoreGoal = Gameplay.getScoreGoal();
		int remaining = scoreGoal - Gameplay.score;
		// Clamping keeps a score past the goal at zero remaining, so the tick start stays at
		// ticksEnd and no ticks are drawn.
		if (remaining < 0)
			remaining = 0;

		// With screen width 240 and barWidth 40, this gives 240 - 46 = 194.
		int progressBarX = (Config.screenWidth - (barWidth * 115 / 100));
		tickMarks.setAnimation(12);
		tickMarks.drawAt(progressBarX, 0);

		int tickRange = tickOffset - (tickHeight / 2 + 1);
		int ticksEnd = progressBarX + barOffset + tickOffset;
		// Ticks start remaining * tickRange / scoreGoal left of ticksEnd, so the row shrinks as the
		// score nears the goal. Range 40, goal 10000 and 2500 left start 10 pixels before the end.
		// scoreGoal must not be 0 and tickSpacing must be positive or the loop never ends.
		int tickX = ticksEnd - tickRange
				+ (tickRange - remaining * tickRange / scoreGoal);
		tickMarks.setAnimation(13);
		while (tickX < ticksEnd) {
			tickMarks.drawAt(tickX, tickY + 1);
			tickX += tickSpacing;
		}
		// The bar frame is drawn after the ticks, so it covers them.
		progressBar.drawAt(progressBarX, 0);

	}

	public static void init() {
		// Every sprite group used below is loaded before any FrameSprite of set 2 is built.
		SpriteLoader.load(2, 0);
		SpriteLoader.load(2, 4);
		SpriteLoader.load(2, 6);
		SpriteLoader.load(2, 7);
		SpriteLoader.load(2, 5);

		SpriteLoader.load(2, 8);
		SpriteLoader.load(2, 9);
		SpriteLoader.load(2, 10);

		leftPanel = new FrameSprite(2, 0);
		leftPanel.setAnimation(3);
		leftPanel.setFrame(0);
		leftPanel.setAnchor(16);

		rightPanel = new FrameSprite(2, 0);
		// The panel is started and then toggled, so it sits still at frame 0. adjustFill starts it
		// at a streak of 25 and stops it on each decrease.
		rightPanel.playAnimation(5, false);
		rightPanel.setFrame(0);
		rightPanel.togglePlaying();
		rightPanel.setAnchor(16);

		panelTargetX = Config.screenWidth * xScale / 100 + panelOffsetX;
		panelY = Config.screenHeight * yScale / 100 + 0;
		// Both panels start at x -55 and reach panelTargetX through slideProgress or snapPanels.
		panelStartX = -55;
		leftPanel.setPosition(panelStartX, panelY);
		if (rightPanel != null) {
			rightPanel.setPosition(panelStartX, panelY);
		}

		fillBar = new FrameSprite(2, 0);
		fillBar.setAnimation(0);

		// Runs after fillBar exists, so its guard passes and the fill bar shows its middle frame.
		resetState();

		progressBar = new FrameSprite(2, 0);
		progressBar.setAnimation(11);
		progressBar.computeBounds();

		barWidth = FrameSprite.bounds[4];

		tickMarks = new FrameSprite(2, 0);
		tickMarks.setAnimation(13);
		tickMarks.computeBounds();

		tickSpacing = FrameSprite.bounds[4];

		tickMarks.setAnimation(12);
		tickMarks.computeBounds();
		// The four reads below all take the bounds of animation 12 and must stay directly after
		// this computeBounds.
		tickOffset = FrameSprite.bounds[4];

		barOffset = FrameSprite.bounds[0];
		tickHeight = FrameSprite.bounds[5];
		tickY = FrameSprite.bounds[1];


		fillBar.computeBounds();
		maxFill = FrameSprite.bounds[4] - 1;

		fillPercent = 50;

		bonusBar = new FrameSprite(2, 0);
		bonusBar.setAnimation(6);
		// The last frame matches setBonusPercent(0).
		bonusBar.setFrame(bonusBar.getFrameCount() - 1);
		bonusBar.computeBounds();
		bonusWidth = FrameSprite.bounds[4];
		bonusHeight = FrameSprite.bounds[5];

		comboBar = new FrameSprite(2, 0);
		comboBar.setAnimation(10);
		comboBar.setFrame(0);

		paused = false;

		// Special mode shows combo frame 9 in palette 7 instead of frame 0.
		if (Gameplay.specialMode) {
			comboBar.setFrame(9);
			comboBar.setPalette(7);
		}

		smallFont = new BitmapFont(
				144117077911798146L);
		largeFont = new BitmapFont(
				144116863163433404L);

		// The order must match the indices used by showMessage callers.
		messages = new String[] {
				ResourceLoader.getString(570360329), ResourceLoader.getString(570360283),
				ResourceLoader.getString(570360263),
				ResourceLoader.getString(570360304), ResourceLoader.getString(570360200),
				ResourceLoader.getString(570360181), ResourceLoader.getString(570360275),
				ResourceLoader.getString(570360153) };
	}

	/**
	 * Can be called before init, so fillBar may still be null.
	 */
	public static void resetState() {
		fillPercent = 50;
		messageState = 0;
		messageTimer = 0;
		messageLine1 = null;
		messageLine2 = null;
		thresholdFlag = 0;
		if (fillBar != null) {

			// With 10 frames this is frame 5, the same frame adjustFill picks for 50 percent: 50 *
			// 10 / 100.
			fillBar.setFrame(fillBar.getFrameCount() / 2);
		}
	}

	public static void updateTimers(int elapsedTime) {
		if (rightPanel != null) {
			rightPanel.update(elapsedTime);
		}

		// The timer can go below zero; render only tests for above 0.
		if (messageTimer > 0)
			messageTimer -= elapsedTime;
	}

	/**
	 * An increase of 31 + 2 reaches 33 and sets thresholdFlag to 2. A decrease of 35 - 4 drops
	 * below 33 and sets it to 1. The fill sprite frame and fillOffset follow the new value.
	 */
	public static void adjustFill(boolean increase) {
		if (increase) {
				if (fillPercent < 100) {
					if (fillPercent < 33 && fillPercent + fillStep >= 33) {
						thresholdFlag = 2;
					} else if (fillPercent < 66 && fillPercent + fillStep >= 66) {
					}

					fillPercent += fillStep;
					if (fillPercent >= 100)
						fillPercent = 100;

					fillBar.setFrame(fillPercent * fillBar.getFrameCount()
							/ 100);
					fillOffset = (50 - fillPercent) * maxFill
					/ 100;
				}

				// A streak of exactly 25 restarts the right panel animation.
				if (rightPanel != null && Gameplay.streak == 25) {
					if (!rightPanel.isPlaying())
						rightPanel.togglePlaying();
				}

				// every 50 notes in a row show the streak message
				if (Gameplay.streak != 0 && Gameplay.streak % 50 == 0) {
					milestone = Gameplay.streak;
					showMessage(0, -1);
					// Also sets the crowd state each time a streak milestone is reached.
					Gameplay.crowdState = 2;
				}

			} else {
			// Every decrease shows message 7, even when the fill is already 0.
			showMessage(7, -1);
			if (fillPercent > 0) {
				if (fillPercent >= 33 && fillPercent - drainStep < 33) {
					thresholdFlag = 1;
				}
				if (fillPercent >= 66 && fillPercent - drainStep < 66) {
				}

				fillPercent -= drainStep;

				if (fillPercent < 0)
				{
					fillPercent = 0;
				}
				fillBar.setFrame(fillPercent * fillBar.getFrameCount()
						/ 100);
				fillOffset = (50 - fillPercent) * maxFill
								/ 100;

			} else if (fillPercent == 0) {
				if (Account.gameMode == 0)
					Gameplay.failState = 2;
			}

			if (rightPanel != null) {
				if (rightPanel.isPlaying())
					rightPanel.togglePlaying();
			}

		}
	}

	private static String multiplierLabel() {
		String str = "";

		// The multiplier, times bonusMultiplier while a bonus is active, picks the label: 3 * 2
		// gives "x6". Products not listed, such as 5, fall back to "x1".
		switch (Gameplay.multiplier
				* (Gameplay.bonusActive ? Gameplay.bonusMultiplier
						: 1)) {
		case 2:
			str = "x2";
			break;
		case 3:
			str = "x3";
			break;
		case 4:
			str = "x4";
			break;
		case 6:
			str = "x6";
			break;
		case 8:
			str = "x8";
			break;
		case 9:
			str = "x9";
			break;
		case 12:
			str = "x12";
			break;
		case 18:
			str = "x18";
			break;
		case 24:
			str = "x24";
			break;
		default:
			str = "x1";
			break;
		}

		return str;
	}

	public static void setComboActive(boolean active) {
		if (active) {

				// A combo level of 0 takes the frame count itself. Otherwise it takes level times
				// a tenth of the frames: 20 frames and level 3 give frame 6.
				int frame = (Gameplay.comboLevel == 0) ? comboBar
						.getFrameCount() : Gameplay.comboLevel
						* (comboBar.getFrameCount() / 10);
				comboBar.setFrame(frame);
		} else {
			comboBar.setFrame(0);
		}
	}

	public static void setBonusPercent(int percent) {
		// The frame runs backward from the percent: 11 frames at 30 percent give 10 * 70 / 100 =
		// 7, 100 gives 0 and 0 gives 10.
		int frame = (bonusBar.getFrameCount() - 1)
				* (100 - percent) / 100;
		bonusBar.setFrame(frame);
	}

	public static void showPenalty() {
		showMessage(5, -1);
	}

	public static void resetScore() {
		messageState = 0;
	}

	/**
	 * second of -1 means no second line; each call restarts the timer at messageDuration.
	 */
	public static void showMessage(int first, int second) {
		// Only message 0 gets the milestone number substituted.
		if (first == 0) {
			messageLine1 = TextUtil.replace(
					messages[first], "%0",
					milestone + "").toCharArray();
		} else {
			messageLine1 = messages[first].toCharArray();
		}
		if (second != -1)
			messageLine2 = messages[second].toCharArray();
		else
			messageLine2 = null;

		messageTimer = messageDuration;
	}

	public static boolean slideProgress(int elapsed, int duration) {
		// An elapsed time equal to duration still interpolates at 100 percent and also lands on
		// the target.
		if (elapsed > duration) {
			snapPanels();
			return true;
		} else {
			// duration must be positive. From -55 to 4 at 50 percent gives -55 + 59 * 50 / 100 =
			// -26. The slide value moves toward slideTargets[0] in step.
			int percent = elapsed * 100 / duration;

			int x = panelStartX
					+ (panelTargetX - panelStartX) * percent
					/ 100;
			leftPanel.setPosition(x, panelY);
			if (rightPanel != null)
				rightPanel.setPosition(x, panelY);
			Gameplay.slideValue = Gameplay.slideStart
					+ (Gameplay.slideTargets[0] - Gameplay.slideStart)
					* percent / 100;
		}
		return false;
	}

	public static void render(boolean showMessages) {
		if (drawFillBar)
			fillBar.drawAt(0, Config.screenHeight / 5
					+ 0);

		if (drawRightPanel)

			rightPanel.draw();
		if (drawLeftPanel)

			leftPanel.draw();
		// This flag guards only the bonus bar; the combo bar below is drawn every frame.
		if (drawBonusBar)

			bonusBar.drawAt(0, Config.viewHeight / 2
					+ 0);

			comboBar.drawAt(9 * Config.screenWidth / 10 + Config.comboOffsetX, 4
					* Config.screenHeight / 5);


		Account.font.drawString(multiplierLabel(), Config.screenWidth
				- 1,
				3 * Config.screenHeight / 4,
				40);
		// Messages show only while showMessages is true and the timer runs.
		if (messageTimer > 0 && showMessages) {
			Account.font.drawChars(messageLine1, Config.centerX,
					Config.viewHeight
							- messageMargin,
					3);
			if (messageLine2 != null) {
				Account.font.drawChars(
						messageLine2,
						Config.centerX,
						Config.viewHeight
								- messageMargin
								+ Account.font
										.getHeight(),
						3);
			}
		}

		if (Gameplay.debugInfo) {
			Graphics2.setColor(0x0000ff00);
			Graphics2.drawString("BaseScore: "
					+ Gameplay.baseScore, 10, 60, 0);
			Graphics2.drawString("Hit notes: "
					+ Gameplay.hitNotes, 10, 75, 0);
			Graphics2.drawString("Missed notes: "
					+ Gameplay.missedNotes, 10, 90, 0);

			// The rating uses strict greater-than, so a score equal to star5Score rates 4. It is
			// only written while debug info is on.
			if (Gameplay.score > Gameplay.star5Score) {
				Gameplay.starRating = 5;
			} else if (Gameplay.score > Gameplay.star4Score) {
				Gameplay.starRating = 4;
			} else if (Gameplay.score > Gameplay.star3Score) {
				Gameplay.starRating = 3;
			} else if (Gameplay.score > Gameplay.star2Score) {
				Gameplay.starRating = 2;
			} else {
				Gameplay.starRating = 1;
			}

			Graphics2.drawString("Current Star rating: "
					+ Gameplay.starRating, 10, 105, 0);

			// fpsTenths of 603 prints "60.3".
			Graphics2.drawString("FPS: "
					+ (FrameTimer.fpsTenths / 10)
					+ "."
					+ (FrameTimer.fpsTenths % 10), 10, Config.screenHeight
					- 20, 0);
		}

		// Drawn last, so the progress row sits on top of the rest of the HUD.
		drawProgress();
	}

	public static void drawScore(int x, int y) {
                boolean firstDigitDrawn = false;

                // leading zeros become empty characters, the last digit always shows
                for (int i = 0; i < Gameplay.scoreChars.length; i++) {
                    // Each slot takes one decimal place from the left. With 6 slots, 1205 becomes
                    // two empty slots then "1205", and 1234567 loses its top digit and shows
                    // "234567".
                    int digit = Gameplay.score
                            / MathUtil.power(10, Gameplay.scoreChars.length - 1 - i) % 10;
                    if (digit == 0 && !firstDigitDrawn) {
                        if (i == Gameplay.scoreChars.length - 1) {
                            Gameplay.scoreChars[i] = '0';
                        } else {
                            Gameplay.scoreChars[i] = 0;
                        }
                    } else {
                        firstDigitDrawn = true;
                        Gameplay.scoreChars[i] = (char) (digit + '0');
                    }
                }
                smallFont.drawChars(Gameplay.scoreChars, x, y,
                                  10);
            
        }

        public static void drawStreak(int x, int y) {          
                // The streak counter appears only from 25 upward and uses the same digit scheme as
                // drawScore, in the large font.
                if (Gameplay.streak >= 25) {
                    boolean firstDigitDrawn = false;
                    for (int i = 0; i < Gameplay.streakChars.length; i++) {
                        int digit = Gameplay.streak
                                / MathUtil.power(10, Gameplay.streakChars.length - 1 - i) % 10;
                        if (digit == 0 && !firstDigitDrawn) {
                            if (i == Gameplay.streakChars.length - 1) {
                                Gameplay.streakChars[i] = '0';
                            } else {
                                Gameplay.streakChars[i] = 0;
                            }
                        } else {
                            firstDigitDrawn = true;
                            Gameplay.streakChars[i] = (char) (digit + '0');
                        }
                    }
                    largeFont.drawChars(Gameplay.streakChars, x, y,
                                      10);
                }
        }

	public static void snapPanels() {
		leftPanel.setPosition(panelTargetX, panelY);
		if (rightPanel != null)
			rightPanel.setPosition(panelTargetX, panelY);
	}

	public static void snapIfReady() {
		// The panels are placed at their target only once the flow state is past 102.
		if (GameFlow.state > 102) {
			snapPanels();
		}
	}
}
