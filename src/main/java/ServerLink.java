/*
 * Builds binary request packets, posts them to the game server over HTTP and parses the replies.
 * Each packet is an 18-byte header, an optional extra block and a payload. Each request method
 * sets requestType, writes its payload, then calls buildPacket, which fills and checksums the
 * shared header before postRequest sends the result. All state is static and shared, so only one
 * request can run at a time. status moves to 2 at the start of a request and to 4 on success or 0
 * on failure, and postRequest checks cancelled between its blocking steps. Track downloads need
 * initChunkBuffers first, then repeated requestTrackChunk calls that fill two buffers in turn.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ServerLink{
	

	/**
	 * login stores this in status when the reply type byte equals it.
	 */
	public static byte STATUS_BUSY = -4;
	
	public static byte clientType=1;
	
	public static byte flags=0;
	private static byte requestType;
	
	/**
	 * Each request method clears this at its start, and postRequest checks it between steps;
	 * nothing in this class sets it to true.
	 */
	public static boolean cancelled;
	
	/**
	 * Values set here: 2 while a request runs, 4 on success, 0 on failure, and STATUS_BUSY for a
	 * busy login reply.
	 */
	public static int status = 1;
	
	private static short clientVersion = 11341;
	private static int deviceId = 0;
	private static int minorVersion = 0;
	private static int majorVersion = 0;
	private static int screenMode = 0;
	private static int colorDepth = 0;
	private static byte[] payload = null;
	/**
	 * An 18-byte header reused by every packet; buildHeader overwrites every byte of it on each
	 * call.
	 */
	private static byte[] header = new byte[0x12];
	/**
	 * Null as declared; while it is null, packets have no extra block and the header length stays
	 * 0x12.
	 */
	private static byte[] extraBlock = null;
	private static byte headerFlags = (byte)0x04;
	private static int sequence = 0;
	
	/**
	 * payload must be set first, as buildPacket does, and requestType is whatever the calling
	 * request method last stored.
	 */
	public static void buildHeader(){
		int payloadLength = payload.length;
		
		int headerLength = 0x12;
		if(extraBlock != null){
			headerLength+=extraBlock.length;
		}
		
		header[0] = (byte)0x01;

		// Length is stored in 2-byte units: 0x12 with no extra block is 18 bytes, written as 9.
		// The response parsers multiply this byte by 2 in the same way.
		header[1] = (byte)(headerLength >> 1);

		// Big-endian 16-bit payload length; payloads over 65535 bytes lose their high bits here.
		header[2] = (byte)(payloadLength >> 8);
		header[3] = (byte)(payloadLength);

		header[4] = (byte)majorVersion;
		header[5] = (byte)minorVersion;

		header[6] = (byte)0x00;
		header[7] = (byte)0x00;

		header[8] = (byte)(clientVersion >> 8);
		header[9] = (byte)(clientVersion);

		header[10] = (byte)(deviceId >> 8);
		header[11] = (byte)(deviceId);

		header[12] = (byte)(sequence >> 8);
		header[13] = (byte)(sequence);

		// checksum, written below
		header[14] = (byte)0x00;
		header[15] = (byte)0x00;

		// request type
		header[16] = requestType;

		// header flags
		header[17] = (byte)(0x20 | headerFlags);
		
		// The checksum is seeded from the client and device fields and a fixed string. It then
		// takes in the header (checksum bytes still zero), the extra block and the payload, and
		// its 2-byte result lands in the bytes at offset 14.
		IoUtil.writeChecksum(
			IoUtil.checksumUpdate(
				IoUtil.checksumInit(clientVersion, screenMode, majorVersion, minorVersion, deviceId, colorDepth, "<checksum-secret>"),
				header, extraBlock, payload),
			2, header, 14);

	}
	
	/**
	 * Writes fixed bytes into extraBlock when one exists; does nothing while it is null.
	 */
	private static void fillExtraBlock()
	{
		
		if(extraBlock == null)
		{
			return;
		}
		
		extraBlock[0] = (byte)0x02;
		extraBlock[1] = (byte)0x08;

        extraBlock[2] = (byte)0x00;
        extraBlock[3] = (byte)0xB0;
        extraBlock[4] = (byte)0x00;
        extraBlock[5] = (byte)0xCB;
        extraBlock[6] = (byte)0x10;
        extraBlock[7] = (byte)0x40;
	}
	
	/**
	 * The payload is stored in the shared field before buildHeader reads its length and checksums
	 * it. Example: a 12-byte payload with no extra block gives 18 + 0 + 12 = 30 bytes.
	 */
	private static byte[] buildPacket(byte[] payload)
	{
		ServerLink.payload = payload;

		fillExtraBlock();

		buildHeader();

        // packet:
		int headerLength = header.length;
		int extraBlockLength = (extraBlock != null ? extraBlock.length : 0);
		int payloadLength = ServerLink.payload.length; 
		int packetLength = headerLength + extraBlockLength + payloadLength;

		byte[] packetBytes = new byte[packetLength];

		int offset = 0;
		System.arraycopy(header, 0, packetBytes, offset, headerLength);
		offset += headerLength;
		if(extraBlock!=null){
			System.arraycopy(extraBlock, 0, packetBytes, offset, extraBlockLength);
			offset += extraBlockLength;
		}
		System.arraycopy(ServerLink.payload, 0, packetBytes, offset, payloadLength);

		return packetBytes;
	}
	
	
	public static boolean debugEnabled = false;
	public static int lastSentLength;
	public static int lastReceivedLength;
	public static int lastProgress;
	/**
	 * Records the last step reached when debugEnabled is on, so a failure can be located by its
	 * stage label.
	 */
	public static String debugStage = "";
	public static String errorLabel = "";
	public static String errorDetail = "";
	public static boolean busy = false;
	
	public static HttpConnection connection = null;
	public static OutputStream outputStream = null;
	public static DataInputStream inputStream = null;
	public static byte[] responseBody = null;
	
	/**
	 * Returns the response bytes. It returns null on cancellation, on any exception, or when the
	 * server gives no positive Content-Length. The shared connection fields are cleared first, and
	 * the finally block closes them on every exit path.
	 */
	public static byte[] postRequest(byte [] body){
		
		if(debugEnabled) debugStage = "B1";
		
		connection = null;
		outputStream = null;
		inputStream = null;
		responseBody = null;
		
		if(debugEnabled) debugStage = "B2";

		try{
			
			if(debugEnabled) debugStage = "B3";
			String fullUrl="";
			
			String data = GameCanvas.connectionSuffix(true);
			
			fullUrl = Config.serverUrl + data;
			
			connection = (HttpConnection)Connector.open(fullUrl, Connector.READ_WRITE, true);
			
			// Returning here still runs the finally block, so the opened connection is closed.
			if(cancelled)
			{
				return null;
			}
		
			connection.setRequestMethod(HttpConnection.POST);

			
			connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			
			connection.setRequestProperty("Content-Length", String.valueOf(body.length));
			
			if(cancelled)
			{
				return null;
			}
			
			if(debugEnabled) debugStage = "B4";
			
			connection.setRequestProperty("Connection", "close");
			
			if(debugEnabled) debugStage = "B5";
			
			outputStream = connection.openOutputStream();
			
			
			if(debugEnabled) debugStage = "B6";
			
			
			if(cancelled)
			{
				return null;
			}
			
			if(debugEnabled) lastSentLength = body.length;
			outputStream.write(body);
			
			if(debugEnabled) debugStage = "B7";
			
			
			
			if(cancelled)
			{
				return null;
			}
			
			if(debugEnabled) debugStage = "B8";
			
			outputStream.flush();
			if(debugEnabled) debugStage = "B9";
			
			if(cancelled)
			{
				return null;
			}
			
			if(debugEnabled) debugStage = "B10";
			IoUtil.closeQuietly(outputStream);
			
			if(cancelled)
			{
				return null;
			}
			
			if(debugEnabled) debugStage = "B11";
			
			// The returned code is not used; the call moves the HttpConnection into its connected
			// state so the response can be read.
			connection.getResponseCode();
			
			if(debugEnabled) debugStage = "B12";
			
			
			if(cancelled)
			{
				return null;
			}
			
			
			
			if(debugEnabled) debugStage = "B13";
			
			
			inputStream = connection.openDataInputStream();
			
			if(cancelled)
			{
				return null;
			}
			
			// getLength is -1 when the length is unknown, and then nothing is read and null is
			// returned.
			int iLen = (int)connection.getLength();
			if(debugEnabled) lastReceivedLength = iLen;
			
			if(cancelled)
			{
				return null;
			}
			
			
			if(debugEnabled) debugStage = "B14";
			
			
			if(iLen > 0){
				responseBody = null;
				responseBody = new byte[iLen];

				int iReceived = 0;
				int bytesRead = 0;

				if(debugEnabled) debugStage = "B15";

				// read may return fewer bytes than asked, so the loop repeats. If read returns -1
				// at end of stream, adding it leaves iReceived short of iLen, and the EOFException
				// below is thrown.
				while(iReceived != iLen && bytesRead != -1){
					bytesRead = inputStream.read(
						responseBody,
						iReceived,
						iLen - iReceived
					);
					iReceived += bytesRead;
				}
				if(iReceived != iLen)
					throw new java.io.EOFException();

				if(debugEnabled) debugStage = "B16";

			}
							
		}catch(Exception ex){
			// Any failure sets status 0 and drops partly read data.
			status=0;
			responseBody = null;
			if(debugEnabled){
				ex.printStackTrace();
				System.out.println( ex.toString());
				errorLabel = "Err: B1";
				errorDetail = ex.toString();
			}
		}finally{
			closeConnections();
			
			// When the workaround flag is set, full-screen mode is switched off and on again after
			// every request.
			if(Config.fullScreenWorkaround){
				Config.canvas.setFullScreenMode(false);
				Config.canvas.setFullScreenMode(true);
			}
		}
		
		return responseBody;
	}

	

	/**
	 * Closes and nulls the shared streams and connection; postRequest calls this in its finally
	 * block.
	 */
	public static void closeConnections(){
		IoUtil.closeQuietly(outputStream);
		IoUtil.closeQuietly(connection);
		IoUtil.closeQuietly(inputStream);
		
		outputStream = null;
		connection = null;
		inputStream = null;
	}

	/**
	 * Sends a 0x52 request and parses the reply into entries with ItemStore.readItems. It returns
	 * null with status 0 on a failed post, a short header, a wrong reply type or an exception.
	 */
	public static ItemEntry[] requestTrackList() {
		
		if(debugEnabled){
			lastSentLength = -1;
			lastReceivedLength = -1;
		}
		cancelled=false;
		status=2;		
		if(debugEnabled) debugStage = "A1";
		requestType=0x52;
		
		
		ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
		DataOutputStream payloadStream = new DataOutputStream(payloadBuffer);

		ByteArrayInputStream responseBuffer = null;
		DataInputStream responseStream = null;
		
		
		if(debugEnabled) debugStage = "A2";
		
		try{
		
			if(debugEnabled) debugStage = "A3";
			// The payload is 8 bytes: a 4-byte session id, a zero byte, flags, format id and
			// client type.
			payloadStream.writeInt(Session.sessionId); /* session */
			payloadStream.writeByte(0);
			payloadStream.writeByte(flags);
			payloadStream.writeByte(Config.formatId);
			payloadStream.writeByte(clientType);
			
			
			if(debugEnabled) debugStage = "A4";
			
			byte[] packetBytes = buildPacket(payloadBuffer.toByteArray());
					
			if(debugEnabled) debugStage = "A5";
			
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			
			if(debugEnabled) debugStage = "A6";
			
			byte[] responseBytes = postRequest(packetBytes);
			// The shared responseBody is cleared; the local responseBytes now holds the reply.
			responseBody = null;
			
			if(responseBytes == null){
				status=0;
				return null;
			}
			
			
			responseBuffer = new ByteArrayInputStream(responseBytes);
			responseStream = new DataInputStream(responseBuffer);
			
			
			if(debugEnabled) debugStage = "A7";
			
			byte[] header = new byte[6];
			
			try{
				
				if(debugEnabled) debugStage = "A8";
				
				responseStream.readFully(header);
				
				// The reply header length is in 2-byte units, like the request's. Example: a value
				// of 9 means 18 bytes, so 12 more are skipped after the 6 already read.
				int iMessageSize = (header[1] & 0xff) *2;
				if (iMessageSize > header.length) {
					responseStream.readFully(new byte[iMessageSize - header.length]); // skip header
				}
				
				if(debugEnabled) debugStage = "A9";
				
			} catch (Exception ex) {
				if(debugEnabled){
					ex.printStackTrace();
					System.out.println( ex.toString());
					errorLabel = "Err: A1";
					errorDetail = ex.toString();
				}
				status=0;
				return null;
			}
		
		
		
			// Byte 4 of the reply must repeat this request's type.
			int iResponseType = header[4];
			if (iResponseType != 0x52) {
				System.out.println("Unexpected response!");
				status=0;
				return null;
			}
			
			ItemEntry [] items;
			
			if(debugEnabled) debugStage = "A10";
			items = ItemStore.readItems(responseStream, true);
			
			// In this case status is left at 2.
			if(items == null){
				return null;	
			}
			
			status=4;
			return items;
			
		}catch(Exception ex){
			if(debugEnabled){
				ex.printStackTrace();
				System.out.println( ex.toString());
				errorLabel = "Err: A2";
				errorDetail = ex.toString();
			}
			status=0;
			return null;
		}finally{
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			payloadBuffer = null;
			payloadStream = null;
			
			IoUtil.closeQuietly(responseStream);
			IoUtil.closeQuietly(responseBuffer);
			responseStream = null;
			responseBuffer = null;
		}
	}
	/**
	 * Two download buffers filled in order, index 0 then 1. chunkOffsets holds how many bytes each
	 * has received, and chunkIndex selects the one being filled.
	 */
	public static byte[][] chunkBuffers;
	public static int [] chunkOffsets;
	public static int chunkIndex;
	
	public static boolean requestingChunk = false;
	
	/**
	 * Asks for the next piece of buffer chunkIndex starting at its current offset. It returns true
	 * only when buffer 1 is complete. false means either failure (status 0) or that more data
	 * remains (status 4). initChunkBuffers must have run and Account.song must be set.
	 */
	public static boolean requestTrackChunk(){
		
		requestingChunk = true;
		
		if(debugEnabled){
			lastSentLength = -1;
			lastReceivedLength = -1;
		}
		cancelled=false;
		status=2;		
		if(debugEnabled) debugStage = "C1";
		requestType = 0x51;
		
		
		ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
		DataOutputStream payloadStream = new DataOutputStream(payloadBuffer);

		ByteArrayInputStream responseBuffer = null;
		DataInputStream responseStream = null;
		
		
		if(debugEnabled) debugStage = "C2";
		
		try{
		
			if(debugEnabled) debugStage = "C3";
			payloadStream.writeInt(Session.sessionId); // session
			payloadStream.writeByte(0);
			payloadStream.writeByte(flags);

			// The payload totals 20 bytes: session, zero, flags, song id, 16 as a short, format,
			// chunk index, 4-byte offset, client type and a trailing zero.
			payloadStream.writeInt(Account.song.id);
			payloadStream.writeShort(16);
			
			payloadStream.writeByte(Config.formatId);
			payloadStream.writeByte(chunkIndex);
			payloadStream.writeInt(chunkOffsets[chunkIndex]);
			payloadStream.writeByte(clientType);
			payloadStream.writeByte(0);
			
			
			
			if(debugEnabled) debugStage = "C4";
			
			byte[] packetBytes = buildPacket(payloadBuffer.toByteArray());
					
			if(debugEnabled) debugStage = "C5";
			
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			
			if(debugEnabled) debugStage = "C6";
			
			byte[] responseBytes = postRequest(packetBytes);
			responseBody = null;
			
			if(responseBytes == null){
				status=0;
				return false;
			}
			
			
			responseBuffer = new ByteArrayInputStream(responseBytes);
			responseStream = new DataInputStream(responseBuffer);
			
			
			if(debugEnabled) debugStage = "C7";
			
			byte[] header = new byte[6];
			
			try{
				
				if(debugEnabled) debugStage = "C8";
				
				responseStream.readFully(header);
				
				int iMessageSize = (header[1] & 0xff) *2;
				if (iMessageSize > header.length) {
					responseStream.readFully(new byte[iMessageSize - header.length]); // skip header
				}
				
				if(debugEnabled) debugStage = "C9";
				
			} catch (Exception ex) {
				if(debugEnabled){
					ex.printStackTrace();
					System.out.println( ex.toString());
					errorLabel = "Err: C10";
					errorDetail = ex.toString();
				}
				status=0;
				return false;
			}
		
		
		
			int iResponseType = header[4];
			if (iResponseType != 0x51) {
				System.out.println("Unexpected response!");
				status= 0;
				return false;
			}
			
			
			if(debugEnabled) debugStage = "C11";
			
			
			header = null;
			boolean isContentError = Account.song.id != responseStream.readInt();
			int songLengthMax = responseStream.readShort();
			
			int songLengthActual = responseStream.readByte();
			int responseStatus = responseStream.readByte();
			// songLength is the full size of the buffer being filled, and chunkLength is the
			// number of data bytes in this reply.
			int songLength = responseStream.readInt();
			int chunkLength = responseStream.readInt();									// data length
			
			if(songLength < 0){
				System.out.println("Unexpected response!");
				status = 0;
				return false;
			}
			
			try{
				// The buffer is sized to songLength at offset 0 or when still missing. An
				// OutOfMemoryError is an Error, not an Exception, so after logging it passes the
				// catch below and leaves the method, though the finally block still runs.
				if(chunkOffsets[chunkIndex] == 0 || chunkBuffers[chunkIndex] == null){
					System.gc();
					chunkBuffers[chunkIndex] = new byte[songLength];
				}
			}catch(OutOfMemoryError ex){
				System.out.println("Failed to allocate memory");
				throw ex;
			}
			
			
			// Rejects a chunk length that is negative, longer than the bytes left in the reply, or
			// too big for the buffer. Example: buffer 1000, offset 800, chunk 300 is refused.
			if(chunkLength < 0
					|| chunkLength > responseStream.available()
					|| chunkLength > chunkBuffers[chunkIndex].length - chunkOffsets[chunkIndex]){
				System.out.println("Unexpected response!");
				status = 0;
				return false;
			}
			
			byte[] data = new byte[chunkLength];
			// The reply is fully in memory and the check above ensured at least chunkLength bytes
			// remain.
			responseStream.read(data);
			
			
			
			System.arraycopy(data, 0, chunkBuffers[chunkIndex], chunkOffsets[chunkIndex], chunkLength);
			chunkOffsets[chunkIndex] += chunkLength;
			
			// Progress is tracked only for buffer 1: offset 250 of 1000 gives 25.
			downloadPercent=0;
			if(chunkIndex == 1){
				downloadPercent = chunkOffsets[chunkIndex] * 100 / songLength;
			}
			
			// Finishing buffer 0 moves on to buffer 1 and still returns false below. Finishing
			// buffer 1 is the only true result.
			if(chunkOffsets[chunkIndex] == songLength){
				if(chunkIndex == 0){
					chunkIndex = 1;
				}else if(chunkIndex == 1){
					status=4;
					return true;
				}
			}
			
			if(debugEnabled) debugStage = "C12";
			
			
		}catch(Exception ex){
			if(debugEnabled){
				ex.printStackTrace();
				System.out.println( ex.toString());
				errorLabel = "Err: C13";
				errorDetail = ex.toString();
			}
			status=0;
			return false;
		}finally{
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			payloadBuffer = null;
			payloadStream = null;
			
			IoUtil.closeQuietly(responseStream);
			IoUtil.closeQuietly(responseBuffer);
			responseStream = null;
			responseBuffer = null;
			
			requestingChunk=false;
		}
		// Reached once a chunk has been stored but the download is not finished.
		status=4;
		return false;
	}
	
	public static int downloadPercent=0;

	/**
	 * Creates two empty buffer slots and zeroes both offsets; chunkIndex is not reset here.
	 */
	public static void initChunkBuffers() {
		chunkBuffers = new byte[2][];
		chunkOffsets = new int[2];
		for(int i=0; i<chunkOffsets.length; i++){
			chunkOffsets[i] = 0;
		}
	}
	
	
	/**
	 * Sends a 0x54 request carrying Session.loginName, and on a matching reply stores the returned
	 * session id for later requests.
	 */
	public static boolean login(String username, int password){
		cancelled=false;
		status=2;
		requestType = 0x54;
		
		ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
		DataOutputStream payloadStream = new DataOutputStream(payloadBuffer);

		ByteArrayInputStream responseBuffer = null;
		DataInputStream responseStream = null;
		byte[] responseBytes = null;
		
		int payloadLength=0;
		
		try{
		
			if(debugEnabled) debugStage = "D1";
			
			// Counts the name's characters plus the 2-byte UTF length prefix plus 2. Example: a
			// 5-character name gives 5 + 2 + 2 = 9.
			payloadLength = (Session.loginName == null ? 0 : Session.loginName.length() + 2)+2;
			payloadStream.writeShort(payloadLength);
			// The same value is written as a short and again as one byte, which keeps only its low
			// 8 bits.
			payloadStream.writeByte(payloadLength);
			payloadStream.writeByte(1);

			 payloadStream.writeUTF(Session.loginName);
	
			 
			if(debugEnabled) debugStage = "D2";
			 
			byte [] packetBytes = buildPacket(payloadBuffer.toByteArray());
			
			if(debugEnabled) debugStage = "D3";
			
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
	
			responseBytes = postRequest(packetBytes);
			responseBody = null;
			packetBytes = null;
			
			if(debugEnabled) debugStage = "D4";
			
			if(responseBytes == null){
				status=0;
				return false;
			}
			
			responseBuffer = new ByteArrayInputStream(responseBytes);
			responseStream = new DataInputStream(responseBuffer);
			
			responseBytes = null;
			
			if(debugEnabled) debugStage = "D5";
			
			byte[] header = new byte[6];
			
			try{
				
				if(debugEnabled) debugStage = "D6";
				
				responseStream.readFully(header);
				int messageLength = (header[1] & 0xff) *2;
				if (messageLength > header.length) {
					responseStream.readFully(new byte[messageLength - header.length]); // skip header
				}
				
				if(debugEnabled) debugStage = "D7";
				
			} catch (Exception ex) {
				if(debugEnabled){
					ex.printStackTrace();
					System.out.println( ex.toString());
					errorLabel = "Err: D8";
					errorDetail = ex.toString();
				}
				status=0;
				return false;
			}
		
			payloadLength = 0;
			
			
			int responseType = header[4];
			// A busy reply reports STATUS_BUSY (-4) through status rather than 0.
			if (responseType == STATUS_BUSY) {
				status = STATUS_BUSY;
				return false;
			}
			
			if(responseType != 0x54){
				System.out.println("Unexpected response!");
				status =0;
				return false;
			}
			
			if(debugEnabled) debugStage = "D9";
	
			// The 4 bytes after the reply header become the session id sent by the other requests.
			int session = responseStream.readInt();
			Session.sessionId = session;
			
		}catch(Exception ex){
			status=0;
			return false;
		} finally{
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			payloadBuffer = null;
			payloadStream = null;
			
			responseBytes = null;
			
			IoUtil.closeQuietly(responseStream);
			IoUtil.closeQuietly(responseBuffer);
			responseStream = null;
			responseBuffer = null;
		}
		status=4;
		return true;
	}

	/**
	 * Sends a 0x53 report listing each stored item's id and size, then a client entry with the
	 * total size. The reply goes to ResponseReader.readResponse, and only an exception from it
	 * makes the call fail.
	 */
	public static boolean sendTrackInfo() {
		cancelled=false;
		status=2;
		requestType=0x53;
		
		
		ByteArrayOutputStream payloadBuffer = new ByteArrayOutputStream();
		DataOutputStream payloadStream = new DataOutputStream(payloadBuffer);

		ByteArrayInputStream responseBuffer = null;
		DataInputStream responseStream = null;
		byte[] responseBytes = null;
		
		
		try {
		
			if(debugEnabled) debugStage = "E1";
						
			payloadStream.writeInt(Session.sessionId); /* session */
			payloadStream.writeByte(0);
			
			payloadStream.writeByte(flags);
			payloadStream.writeUTF(Session.loginName);
			// The count includes one extra entry for the client record written after the loop; as
			// a single byte, counts above 255 wrap.
			payloadStream.writeByte((byte)(ItemStore.items.length+1));
			payloadStream.writeByte(Config.formatId);
			
			
			int itemsSize=0;
			int itemSize=0;
			for(int i=0; i<ItemStore.items.length; i++){
				// With alternateIds, every id is offset by 20000.
				payloadStream.writeInt(Settings.alternateIds ? (ItemStore.items[i].id+20000) : ItemStore.items[i].id);

				itemSize = ItemStore.items[i].getSize();
				itemsSize+=itemSize;
				payloadStream.writeInt(itemSize);
				
			}
		
			// The client entry id is 10000 plus clientType, plus 20000 more with alternateIds:
			// clientType 1 gives 10001 or 30001. Its size field is the total of the item sizes.
			payloadStream.writeInt(10000+clientType + (Settings.alternateIds ? 20000 : 0));
			payloadStream.writeInt(itemsSize);
			
			byte[] packetBytes = buildPacket(payloadBuffer.toByteArray());
			
			if(debugEnabled) debugStage = "E2";
			
			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			
			
			
			responseBytes = postRequest(packetBytes);
			responseBody = null;
			packetBytes = null;
		
			if(responseBytes == null){
				status=0;
				return false;
			}
			
			
			responseBuffer = new ByteArrayInputStream(responseBytes);
			responseStream = new DataInputStream(responseBuffer);
			
			if(debugEnabled) debugStage = "E3";
			
			byte[] header = new byte[6];
			
			try{
				
				if(debugEnabled) debugStage = "E4";
				
				responseStream.readFully(header);
				int iMessageSize = (header[1] & 0xff) *2;
				if (iMessageSize > header.length) {
					responseStream.readFully(new byte[iMessageSize - header.length]); // skip header
				}
				
				if(debugEnabled) debugStage = "E5";
				
				if(header[4] != 0x53){
					status=0;
					
					System.out.println("Unexpected response: " +header[4]);
					return false;
				}
				
				
				
			} catch (Exception ex) {
				if(debugEnabled){
					ex.printStackTrace();
					System.out.println( ex.toString());
					errorLabel = "Err: E6";
					errorDetail = ex.toString();
				}
				status=0;
				return false;
			}
			ResponseReader.readResponse(responseStream);
			
		}catch (Exception ex) {
			status=0;
			return false;
		}finally
		{

			IoUtil.closeQuietly(payloadStream);
			IoUtil.closeQuietly(payloadBuffer);
			payloadBuffer = null;
			payloadStream = null;
			

			responseBytes = null;
			
			IoUtil.closeQuietly(responseStream);
			IoUtil.closeQuietly(responseBuffer);
			responseStream = null;
			responseBuffer = null;
		}
		status=4;
		return true;
	}

	

}
