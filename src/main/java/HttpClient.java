import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpClient {

	/**
	 * GETs the URL with the given header pairs, with the connection suffix appended when
	 * addSuffix is set. Returns the whole body, or null on any failure or a status other than 200.
	 */
	public static InputStream openStream(String url, String[][] headers, boolean addSuffix) {
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(addSuffix ? url + GameCanvas.connectionSuffix(true) : url);
			c.setRequestMethod(HttpConnection.GET);
			for (int i = 0; i < headers.length; i++) {
				c.setRequestProperty(headers[i][0], headers[i][1]);
			}
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				return null;
			}
			in = c.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			return new ByteArrayInputStream(body.toByteArray());
		} catch (Exception e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(c);
		}
	}
}
