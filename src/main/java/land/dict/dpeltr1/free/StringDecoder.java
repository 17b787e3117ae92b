package land.dict.dpeltr1.free;

import java.io.UnsupportedEncodingException;

public class StringDecoder {
	// XOR table applied last (1024 entries)
	byte[] xorTableA = new byte[1024];
	// block permutation (1024 entries)
	int[] shuffleTable = new int[1024];
	// XOR table applied first (1024 entries)
	byte[] xorTableC = new byte[1024];
	byte[] padding = new byte[24];

	public String decode(byte[] data) {
		int dataLength = data.length;
		// The array is changed in place, and a trailing zero byte is left out of every step. An
		// empty array throws here.
		if (data[data.length - 1] == 0) {
			dataLength -= 1;
		}
		int[] blockShuffle = new int[1024];
		int offset, len, cnt;
		byte tmp;
		// step 1: xor with table C
		for (int i = 1; i <= dataLength; i++) {
			// The key index runs one ahead of the byte index: byte 0 uses entry 1, and byte 1023
			// wraps to entry 0.
			offset = i;
			while (offset >= 1024) {
				offset -= 1024;
			}
			data[i - 1] ^= xorTableC[offset];
		}
		// step 2: inverse shuffle of every 1024-byte block, using shuffleTable
		for (int n = 0; n < dataLength; n += 1024) {
			len = (dataLength - n);
			if (len > 1024) {
				len = 1024;
			}
			cnt = 0;
			for (int i = 0; i <= 1023; i++) { // keep only the indices inside this block
				if (shuffleTable[i] < len) {
					blockShuffle[cnt] = shuffleTable[i];
					cnt += 1;
				}
			}
			// Swaps run backwards to undo the forward swaps in reverse order, using only table
			// entries below len.
			for (int i = len - 1; i >= 0; i--) {
				tmp = data[i + n];
				data[i + n] = data[blockShuffle[i] + n];
				data[blockShuffle[i] + n] = tmp;
			}
		}
		// step 3: xor with table A
		for (int i = 1; i <= dataLength; i++) {
			offset = i;
			while (offset >= 1024) {
				offset -= 1024;
			}
			data[i - 1] ^= xorTableA[offset];
		}
		// step 4: drop the last 24 bytes of every block
		byte[] output;
		// 2048 bytes give 1 here, so the output is 2048 - 48 = 2000 bytes.
		int lastBlock = (dataLength - 1) / 1024;
		output = new byte[dataLength - (24 + 24 * lastBlock)]; // 24 bytes less per block
		int outputCounter = 0;
		for (int i = 0; i < dataLength; i++) {
			int n = i / 1024 * 1024;
			int lengthOfRead = dataLength - n;
			if (lengthOfRead > 1024) {
				lengthOfRead = 1024;
			}
			if (i < (n + lengthOfRead) - 24) {
				output[outputCounter] = data[i];
				outputCounter += 1;
			}
		}
		try {
			return new String(output, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "error while decoding";
	}
}
