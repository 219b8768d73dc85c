/*
 * Decodes one bit at a time with the MQ arithmetic decoder. decodeBit takes a context's
 * probability index and MPS, narrows range and code in the given MQState, and renormalises by
 * doubling both until range reaches 0x8000, fetching a byte whenever bitCount hits zero. The
 * updated index and MPS are left in the static lastPixel and lastMps, and the state in lastState,
 * so the caller must copy them back before its next call.
 */
package unnamed;

public class MQDecoder {
	
	/**
	 * readByte works on this field, so decodeBit sets it before renormalising.
	 */
	public static MQState lastState = null;
	public static byte lastPixel;
	public static byte lastMps;

	public MQDecoder() {
		//Nothing to initialise
	}

	public final byte decodeBit(GrowableInputStream input, MQState decoderState, byte pixel, byte mps) {
		
		int newMPS = 0, newPixel = 0, renormalisation = 0;
		byte result = 0;
		byte qe = pixel;
		long qeValue = MQState.qeValues[pixel];
		newMPS = mps;
		newPixel = pixel;
		decoderState.range -= qeValue;
		// When code's top bits are below Qe, the result depends on whether the range left is also
		// below Qe, which swaps the MPS and LPS outcomes.
		if ((decoderState.code >> 16) < qeValue) {
			if (decoderState.range < qeValue) {
				decoderState.range = qeValue;
				result = mps;
				newPixel = MQState.nextMpsIndex[qe];
				
			} else {

				decoderState.range = qeValue;
				result = (byte) (1 - mps);
				if (MQState.switchOnLps[qe] == 1)
					newMPS = 1 - mps;
				newPixel = MQState.nextLpsIndex[qe];
			}
			renormalisation = 1;
		} else {
			decoderState.code -= qeValue << 16;
			// A range still at 0x8000 or more means MPS, with no renormalisation and no table
			// change.
			if ((decoderState.range & 0x8000) == 0L) {
				if (decoderState.range < qeValue) {
					result = (byte) (1 - mps);
					if (MQState.switchOnLps[qe] == 1)
						newMPS = 1 - mps;
					newPixel = MQState.nextLpsIndex[qe];
				} else {
					result = mps;
					newPixel = MQState.nextMpsIndex[qe];
				}
				renormalisation = 1;
			} else {
				result = mps;
			}
		}
		lastState = decoderState;
        lastPixel = (byte) newPixel;
        lastMps = (byte) newMPS;
		if (renormalisation == 1) {
			if (decoderState.bitCount == 0) {
				readByte(input);
			}
			decoderState.range <<= 1;
			decoderState.code <<= 1;
			decoderState.bitCount -= 1L;
			while ((decoderState.range & 0x8000L) == 0) {
				if (decoderState.bitCount == 0) {
					readByte(input);
				}
				decoderState.range <<= 1;
				decoderState.code <<= 1;
				decoderState.bitCount -= 1L;
			}
		}
		return result;
	}
	
	private static final void readByte(GrowableInputStream input) {
		byte[] readBuffer = new byte[1];
		short lastByte = lastState.byteValue;
		if (lastState.markerFound == 0L) {
			try {
				input.read(readBuffer);
				lastState.byteValue = (short) ((readBuffer[0]) & 0xFF);
			} catch (Exception ex) {
				System.out.println("Exception in MQByteIn : " + ex.toString());
				throw new IllegalStateException("Exception in MQByteIn", ex);
			}
			if (lastByte == 255) {
				if (lastState.byteValue > 143) {
					lastState.markerFound = 1L;
				} else {
					lastState.code += (long)(lastState.byteValue << 9);
					lastState.bitCount = 7L;
				}
			} else {
				lastState.code += (long)(lastState.byteValue << 8);
				lastState.bitCount = 8L;
			}
		}
		if (lastState.markerFound > 0) {
			lastState.code += 0xFF00;
			lastState.bitCount = 8;
		}
	}

}
