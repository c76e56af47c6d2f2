/*
 * Shows a full-screen status message while checking a license with a server, and keeps run
 * counters in a persistent record. validate loads the saved state, decides whether a server round
 * trip is due, maps the code from fetchLicenseStatus onto the static licensed, runCount and
 * graceRunsUsed fields, then saves them back. The constructor must run first, since it sets the
 * url, the ids and the check and grace limits read from Config.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class LicenseCanvas extends Canvas {

	public final int backgroundColor = 0;
	public final int textColor = 0xffffff;

	public byte channelId;
	public int gameId;
	public String serverUrl;
	public String userId;
	public String version;

	public static GameMIDletGHWoR midlet;
	int width;
	int height;
	String statusText;

	/**
	 * A server check is due once runCount reaches this value; Config can override it.
	 */
	int checkFrequency = 10;
	int licenseResult = 0;
	public static boolean licensed = false;
	public static int runCount = 0;
	public static int graceRunsUsed = 0;
	public static boolean stateUnavailable = false;
	public static int graceRunsAllowed = 1;

	public LicenseCanvas(String serverUrl, int gameId, byte channelId, String userId, String version,
			GameMIDletGHWoR midlet) {
		this.serverUrl = serverUrl;
		this.gameId = gameId;
		this.channelId = channelId;
		this.userId = userId;
		this.version = version;
		LicenseCanvas.midlet = midlet;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		statusText = "";
		String checkFreqStr = Config.getProperty("Glu-Mrc-Check-Frequency", null);
		if (checkFreqStr != null) {
			checkFrequency = Integer.parseInt(checkFreqStr);
		}

		String graceRunsStr = Config.getProperty("Glu-Mrc-Grace-Runs-Allowed", null);
		if (graceRunsStr != null) {
			graceRunsAllowed = Integer.parseInt(graceRunsStr);
		}

		Display.getDisplay(midlet).setCurrent(this);
	}

	public int validate() {
		if (version.equals("128")) {
			setStatus("Validating Demo...");
		} else {
			setStatus("Validating License...");
		}

		loadLicenseState();
		licenseResult = 0;
		// A check happens when the saved state was licensed, when no saved state exists, or when
		// enough unchecked runs have passed; otherwise the run is only counted.
		boolean validate = licensed || stateUnavailable || runCount >= checkFrequency;
		if (validate) {
			switch (licenseResult = fetchLicenseStatus()) {
			case 0:
				licensed = false;
				runCount = 1;
				break;
			case 1:
				// Putting runCount above checkFrequency makes the next call contact the server
				// again.
				runCount = checkFrequency + 1;
				break;
			default:
				if (!Config.features[2]) {
					licensed = false;
					runCount = 1;
					break;
				}

				licensed = true;
				licenseResult = -1;
				break;
			// Result -1 means the server could not be reached; without feature 2 each such run
			// uses one grace run, and while graceRunsUsed stays within graceRunsAllowed the
			// returned result becomes 0.
			case -1:
				licensed = true;
				if (!Config.features[2]) {
					++graceRunsUsed;
					if (graceRunsUsed <= graceRunsAllowed) {
						licenseResult = 0;
					}

					licensed = true;
				}
				break;
			}
		} else {
			++runCount;
		}

		saveLicenseState();
		return licenseResult;
	}

	public int fetchLicenseStatus() {
		InputStream inputStream = null;
		int attempts = 0;
		String typeParam = Config.features[2] && Config.features[1] ? "type=demo&" : "";
		String additionalParams = Config.getProperty("Glu-MRC-URL-Append", "");

		// At most three attempts: each failure bumps attempts and loops only while it is 2 or
		// less.
		while (true) {
			try {
				String suffix = "";
				String coverageSuffix = GameCanvas.connectionSuffix(false);
				// Only the object held in GameCanvas.coverageState signals missing coverage; the
				// thrown exception then counts as a failed attempt.
				if (coverageSuffix == GameCanvas.coverageState) {
					throw new IOException("Insufficiant network coverage");
				}

				inputStream = HttpClient.openStream(
						serverUrl + typeParam + "uid=" + userId + "&cid=" + channelId
								+ "&gid=" + gameId + "&ver=" + version + additionalParams + coverageSuffix,
						new String[][] {
								{ "User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0" },
								{ "Content-Type", "application/octet-stream" },
								{ "Connection", "close" }
						}, false);
				if (inputStream == null) {
					if (++attempts <= 2) {
						continue;
					}

					return -1;
				}

				// The reply's first byte is an ASCII digit; for '3', bytes 2 to 5 hold a numeric
				// code, where 6001 or 6002 map to 2 and a non-numeric code throws and is retried.
				byte[] response = new byte[6];
				inputStream.read(response);
				switch (response[0]) {
				case '0':
					return 0;
				case '1':
					return 1;
				case '2':
					return 2;
				case '3':
					switch (Integer.parseInt(new String(response, 2, response.length - 2))) {
					case 6001:
					case 6002:
						return 2;
					}
				}

				// Any other reply retries with version set to "2.0" and gives 2 once the attempts
				// run out.
				if (++attempts <= 2) {
					version = "2.0";
					continue;
				}

				return 2;
			} catch (Exception ex) {
				if (++attempts <= 2) {
					continue;
				}

				return -1;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception closeEx) {
					// A return here replaces whatever the try block was returning.
					return 2;
				}

			}
		}
	}

	public void setStatus(String status) {
		statusText = status;
		repaint();
		serviceRepaints();
	}

	public void showNotify() {
	}

	public void paint(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(textColor);
		// Anchor 65 is HCENTER plus BASELINE, so the text is centered on the screen.
		g.drawString(statusText, width >> 1, height >> 1, 65);
	}

	protected void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	/**
	 * Record 5, entry 1 holds three ints in the order licensed, runCount, graceRunsUsed;
	 * saveLicenseState writes the same order, so the two must change together. A missing record
	 * resets the counters and marks the state unavailable, which forces a server check.
	 */
	public static void loadLicenseState() {
		try {
			stateUnavailable = false;
			if (InputMapper.hasRecord(5)) {
				ByteArrayInputStream bais = new ByteArrayInputStream(InputMapper.readRecord(5, 1));
				DataInputStream dis = new DataInputStream(bais);
				licensed = dis.readInt() != 0;
				runCount = dis.readInt();
				graceRunsUsed = dis.readInt();
				dis.close();
				bais.close();
			} else {
				licensed = false;
				runCount = 0;
				stateUnavailable = true;
				graceRunsUsed = 0;
			}
		} catch (Exception ex) {
		}

	}

	public static void saveLicenseState() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(licensed ? 1 : 0);
			dos.writeInt(runCount);
			dos.writeInt(graceRunsUsed);
			byte[] data = baos.toByteArray();
			baos.close();
			InputMapper.writeRecord(5, 1, data);
		} catch (Exception ex) {
		}

	}

}
