/*
 * Native side of com.solledor.cuaqeaopus.MakeOpusFile, on libopus and libogg.
 *
 * write_opus(base, wav, sampleRate, channelConfig, encoding) encodes the PCM of a whole
 * 44-byte-header WAV file into base + ".opus" (Ogg Opus, RFC 7845). The channel and encoding
 * arguments are Android's AudioFormat constants: 12 (CHANNEL_IN_STEREO) gives two channels and
 * any other value one; only 2 (ENCODING_PCM_16BIT) is handled. The encoder runs at sampleRate
 * (8000 Hz in the app; libopus takes 8, 12, 16, 24 or 48 kHz), which OpusHead records as the
 * input rate. A buffer no longer than the header writes nothing.
 *
 * opus2wav(base) decodes base + ".opus" into base + ".wav": 16-bit PCM at the input rate of the
 * OpusHead (48000 Hz when libopus cannot decode at that rate) and with its channel count, with
 * the pre-skip and the end padding removed, so the WAV is as long as the one encoded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <ogg/ogg.h>
#include <opus/opus.h>

#define WAV_HEADER_SIZE   44
#define CHANNEL_IN_STEREO 12
#define ENCODING_PCM_16BIT 2
#define FRAME_MS          20
#define MAX_PACKET        4000

static void put16(unsigned char *p, int v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
}

static void put32(unsigned char *p, long v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
	p[2] = (v >> 16) & 0xff;
	p[3] = (v >> 24) & 0xff;
}

static int get16(const unsigned char *p)
{
	return p[0] | (p[1] << 8);
}

static long get32(const unsigned char *p)
{
	return (long)p[0] | ((long)p[1] << 8) | ((long)p[2] << 16) | ((long)p[3] << 24);
}

/* base + ext in a new buffer, or NULL */
static char *path_with(JNIEnv *env, jstring base, const char *ext)
{
	const char *b = (*env)->GetStringUTFChars(env, base, NULL);
	char *path;
	if (b == NULL)
		return NULL;
	path = malloc(strlen(b) + strlen(ext) + 1);
	if (path != NULL) {
		strcpy(path, b);
		strcat(path, ext);
	}
	(*env)->ReleaseStringUTFChars(env, base, b);
	return path;
}

static void write_pages(ogg_stream_state *os, FILE *f, int flush)
{
	ogg_page og;
	while (flush ? ogg_stream_flush(os, &og) : ogg_stream_pageout(os, &og)) {
		fwrite(og.header, 1, og.header_len, f);
		fwrite(og.body, 1, og.body_len, f);
	}
}

JNIEXPORT void JNICALL Java_com_solledor_cuaqeaopus_MakeOpusFile_write_1opus(JNIEnv *env, jobject obj,
		jstring wavfile, jbyteArray buffer, jint sampleRate, jint numChannels, jint rawSampleSize)
{
	int channels = numChannels == CHANNEL_IN_STEREO ? 2 : 1;
	jsize len;
	jbyte *wav;
	const unsigned char *pcm;
	long frames, frame_size, pos;
	opus_int32 lookahead = 0;
	int err, preskip;
	OpusEncoder *enc;
	ogg_stream_state os;
	ogg_packet op;
	unsigned char head[19], packet[MAX_PACKET];
	const char *vendor = opus_get_version_string();
	unsigned char *tags;
	size_t tags_len;
	opus_int16 *in;
	char *path;
	FILE *f;

	if (buffer == NULL || rawSampleSize != ENCODING_PCM_16BIT)
		return;
	len = (*env)->GetArrayLength(env, buffer);
	if (len <= WAV_HEADER_SIZE)
		return;
	enc = opus_encoder_create(sampleRate, channels, OPUS_APPLICATION_VOIP, &err);
	if (err != OPUS_OK)
		return;
	path = path_with(env, wavfile, ".opus");
	f = path != NULL ? fopen(path, "wb") : NULL;
	free(path);
	if (f == NULL) {
		opus_encoder_destroy(enc);
		return;
	}
	wav = (*env)->GetByteArrayElements(env, buffer, NULL);
	pcm = (const unsigned char *)wav + WAV_HEADER_SIZE;
	frames = (len - WAV_HEADER_SIZE) / (2 * channels);
	frame_size = sampleRate * FRAME_MS / 1000;
	in = malloc(sizeof(opus_int16) * frame_size * channels);

	/* Granule positions and the pre-skip count 48 kHz samples */
	opus_encoder_ctl(enc, OPUS_GET_LOOKAHEAD(&lookahead));
	preskip = lookahead * (48000 / sampleRate);
	ogg_stream_init(&os, (int)time(NULL));

	memcpy(head, "OpusHead", 8);
	head[8] = 1;
	head[9] = channels;
	put16(head + 10, preskip);
	put32(head + 12, sampleRate);
	put16(head + 16, 0);
	head[18] = 0;
	op.packet = head;
	op.bytes = sizeof(head);
	op.b_o_s = 1;
	op.e_o_s = 0;
	op.granulepos = 0;
	op.packetno = 0;
	ogg_stream_packetin(&os, &op);
	write_pages(&os, f, 1);

	tags_len = 8 + 4 + strlen(vendor) + 4;
	tags = malloc(tags_len);
	memcpy(tags, "OpusTags", 8);
	put32(tags + 8, strlen(vendor));
	memcpy(tags + 12, vendor, strlen(vendor));
	put32(tags + 12 + strlen(vendor), 0);
	op.packet = tags;
	op.bytes = tags_len;
	op.b_o_s = 0;
	op.packetno = 1;
	ogg_stream_packetin(&os, &op);
	write_pages(&os, f, 1);
	free(tags);

	/*
	 * 20 ms frames, padded with silence past the end until the encoder's lookahead is out too.
	 * A granule position counts the samples decoded so far, pre-skip included; the last one is
	 * cut to pre-skip + the WAV's length, so the decoder drops the padding.
	 */
	for (pos = 0; pos == 0 || pos < frames + lookahead; pos += frame_size) {
		long i, n = frames - pos < frame_size ? frames - pos : frame_size;
		int bytes;
		for (i = 0; i < frame_size * channels; i++)
			in[i] = i < n * channels ? (opus_int16)get16(pcm + 2 * (pos * channels + i)) : 0;
		bytes = opus_encode(enc, in, frame_size, packet, MAX_PACKET);
		if (bytes < 0)
			break;
		op.packet = packet;
		op.bytes = bytes;
		op.packetno++;
		op.e_o_s = pos + frame_size >= frames + lookahead;
		op.granulepos = (op.e_o_s ? lookahead + frames : pos + frame_size) * (48000 / sampleRate);
		ogg_stream_packetin(&os, &op);
		write_pages(&os, f, op.e_o_s);
	}

	ogg_stream_clear(&os);
	free(in);
	(*env)->ReleaseByteArrayElements(env, buffer, wav, JNI_ABORT);
	opus_encoder_destroy(enc);
	fclose(f);
}

JNIEXPORT void JNICALL Java_com_solledor_cuaqeaopus_MakeOpusFile_opus2wav(JNIEnv *env, jobject obj, jstring wavfile)
{
	char *path = path_with(env, wavfile, ".opus");
	FILE *in = path != NULL ? fopen(path, "rb") : NULL;
	FILE *out;
	ogg_sync_state oy;
	ogg_stream_state os;
	ogg_page og;
	ogg_packet op;
	OpusDecoder *dec = NULL;
	int stream_init = 0, channels = 0, preskip = 0, err;
	long packets = 0;
	long rate = 48000, max_frame = 0, decoded = 0, total, skip;
	ogg_int64_t last_granule = -1;
	opus_int16 *pcm = NULL, *frame = NULL;
	unsigned char header[WAV_HEADER_SIZE];
	long i;

	free(path);
	if (in == NULL)
		return;
	ogg_sync_init(&oy);
	for (;;) {
		char *buf = ogg_sync_buffer(&oy, 4096);
		size_t n = fread(buf, 1, 4096, in);
		ogg_sync_wrote(&oy, n);
		while (ogg_sync_pageout(&oy, &og) == 1) {
			if (!stream_init) {
				ogg_stream_init(&os, ogg_page_serialno(&og));
				stream_init = 1;
			}
			if (ogg_stream_pagein(&os, &og) != 0)
				continue;
			if (ogg_page_granulepos(&og) >= 0)
				last_granule = ogg_page_granulepos(&og);
			while (ogg_stream_packetout(&os, &op) == 1) {
				if (packets++ == 0) {
					if (op.bytes < 19 || memcmp(op.packet, "OpusHead", 8) != 0)
						goto done;
					channels = op.packet[9];
					preskip = get16(op.packet + 10);
					rate = get32(op.packet + 12);
					if (rate != 8000 && rate != 12000 && rate != 16000 && rate != 24000)
						rate = 48000;
					dec = opus_decoder_create(rate, channels, &err);
					if (err != OPUS_OK) {
						dec = NULL;
						goto done;
					}
					max_frame = rate * 120 / 1000;
					frame = malloc(sizeof(opus_int16) * max_frame * channels);
				} else if (packets == 2) {
					/* OpusTags */
				} else {
					opus_int16 *grown;
					int got = opus_decode(dec, op.packet, op.bytes, frame, max_frame, 0);
					if (got <= 0)
						continue;
					grown = realloc(pcm, sizeof(opus_int16) * (decoded + got) * channels);
					if (grown == NULL)
						goto done;
					pcm = grown;
					memcpy(pcm + decoded * channels, frame, sizeof(opus_int16) * got * channels);
					decoded += got;
				}
			}
		}
		if (n == 0)
			break;
	}

	if (dec != NULL) {
		/* Drop the pre-skip and whatever the last granule position says is padding */
		skip = (long)((ogg_int64_t)preskip * rate / 48000);
		total = decoded - skip;
		if (last_granule >= preskip && (long)((last_granule - preskip) * rate / 48000) < total)
			total = (long)((last_granule - preskip) * rate / 48000);
		if (total < 0)
			total = 0;
		path = path_with(env, wavfile, ".wav");
		out = path != NULL ? fopen(path, "wb") : NULL;
		free(path);
		if (out != NULL) {
			memcpy(header, "RIFF", 4);
			put32(header + 4, 36 + total * channels * 2);
			memcpy(header + 8, "WAVEfmt ", 8);
			put32(header + 16, 16);
			put16(header + 20, 1);
			put16(header + 22, channels);
			put32(header + 24, rate);
			put32(header + 28, rate * channels * 2);
			put16(header + 32, channels * 2);
			put16(header + 34, 16);
			memcpy(header + 36, "data", 4);
			put32(header + 40, total * channels * 2);
			fwrite(header, 1, WAV_HEADER_SIZE, out);
			for (i = 0; i < total * channels; i++) {
				unsigned char s[2];
				put16(s, pcm[skip * channels + i]);
				fwrite(s, 1, 2, out);
			}
			fclose(out);
		}
	}

done:
	if (dec != NULL)
		opus_decoder_destroy(dec);
	free(frame);
	free(pcm);
	if (stream_init)
		ogg_stream_clear(&os);
	ogg_sync_clear(&oy);
	fclose(in);
}
