package com.solledor.cuaqeaopus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recorded-style WAV (8000 Hz, stereo, 16-bit) goes to Opus and back and still holds its tone.
 * Run in Robolectric's sandbox like the app's tests: a JVM loads the native library into one class
 * loader only.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeOpusFileTest {

	private static final int RATE = 8000;
	private static final int FRAMES = RATE; // one second
	private static final double TONE = 500;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void toneSurvivesWriteOpusAndOpus2wav() throws Exception {
		ByteBuffer wav = ByteBuffer.allocate(44 + FRAMES * 4).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + FRAMES * 4).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(RATE).putInt(RATE * 4)
				.putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(FRAMES * 4);
		for (int i = 0; i < FRAMES; i++) {
			short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * TONE * i / RATE));
			wav.putShort(s).putShort(s);
		}
		String base = new File(folder.getRoot(), "my_cuaq").getPath();

		MakeOpusFile mwav = new MakeOpusFile();
		mwav.write_opus(base, wav.array(), RATE, 12, 2);
		assertTrue(new File(base + ".opus").length() > 0);
		mwav.opus2wav(base);

		ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(new File(base + ".wav").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(wav.capacity(), out.capacity());
		assertEquals(2, out.getShort(22));
		assertEquals(RATE, out.getInt(24));

		// Share of the left channel's energy at the tone's frequency
		double cos = 0, sin = 0, energy = 0;
		for (int i = 0; i < FRAMES; i++) {
			double x = out.getShort(44 + i * 4);
			cos += x * Math.cos(2 * Math.PI * TONE * i / RATE);
			sin += x * Math.sin(2 * Math.PI * TONE * i / RATE);
			energy += x * x;
		}
		double toneEnergy = 2 * (cos * cos + sin * sin) / FRAMES;
		System.out.println("Tone share of the decoded energy: " + toneEnergy / energy);
		assertTrue(energy > 0.5 * FRAMES * 8000.0 * 8000.0 / 2);
		assertTrue(toneEnergy / energy > 0.9);
	}

	@Test
	public void emptyBufferDoesNotCrash() {
		String base = new File(folder.getRoot(), "Mycuaq").getPath();
		new MakeOpusFile().write_opus(base, new byte[0], RATE, 12, 2);
	}
}
