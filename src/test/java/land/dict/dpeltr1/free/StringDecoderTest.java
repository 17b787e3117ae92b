/*
 * Checks that StringDecoder.decode reverses an encoder built into the test from a seeded random
 * key, and that an empty array throws. The encoder spreads UTF-8 text over 1024-byte blocks
 * holding up to 1000 text bytes each, then XORs with xorTableA, swaps bytes within each block, and
 * XORs with xorTableC.
 */
package land.dict.dpeltr1.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class StringDecoderTest {
	// A made-up key from a fixed seed; the library ships none.
	private static StringDecoder decoder() {
		Random random = new Random(7);
		StringDecoder decoder = new StringDecoder();
		random.nextBytes(decoder.xorTableA);
		random.nextBytes(decoder.xorTableC);
		for (int i = 0; i < 1024; i++) { // shuffled permutation of 0..1023
			// Inside-out shuffle: value i takes a random slot j, and the entry it displaces moves
			// to slot i.
			int j = random.nextInt(i + 1);
			decoder.shuffleTable[i] = decoder.shuffleTable[j];
			decoder.shuffleTable[j] = i;
		}
		return decoder;
	}

	// decode's steps backwards; extra zero bytes are left at the end untouched
	private static byte[] encode(StringDecoder decoder, String text, int extra) {
		byte[] plain = text.getBytes(StandardCharsets.UTF_8);
		// Ceiling division: 1001 bytes gives 2 blocks and a length of 1049.
		int blocks = (plain.length + 999) / 1000;
		int length = plain.length + 24 * blocks;
		byte[] data = new byte[length + extra];
		for (int b = 0; b < blocks; b++) { // 1000 bytes of text, then 24 bytes
			System.arraycopy(plain, b * 1000, data, b * 1024, Math.min(1000, plain.length - b * 1000));
		}
		for (int k = 0; k < length; k++) {
			data[k] ^= decoder.xorTableA[(k + 1) % 1024];
		}
		for (int n = 0; n < length; n += 1024) {
			int len = Math.min(1024, length - n);
			// Keeps the values below len in their table order, so a short final block gets a
			// permutation of 0..len-1.
			int[] blockShuffle = Arrays.stream(decoder.shuffleTable).filter(v -> v < len).toArray();
			for (int i = 0; i < len; i++) {
				byte tmp = data[n + i];
				data[n + i] = data[n + blockShuffle[i]];
				data[n + blockShuffle[i]] = tmp;
			}
		}
		for (int k = 0; k < length; k++) {
			data[k] ^= decoder.xorTableC[(k + 1) % 1024];
		}
		return data;
	}

	@Test
	public void decodesWhatWasEncoded() {
		StringDecoder decoder = decoder();
		StringBuilder text = new StringBuilder();
		while (text.length() < 2100) {
			text.append("Wörterbuch: Straße, niño, смысл, 辞書. ");
		}
		String longText = text.toString();
		// The multibyte text passes 2100 bytes, so it spans at least three blocks.
		assertEquals(longText, decoder.decode(encode(decoder, longText, 1)));
		assertEquals("A short entry", decoder.decode(encode(decoder, "A short entry", 0)));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void emptyArrayThrows() {
		new StringDecoder().decode(new byte[0]);
	}
}
