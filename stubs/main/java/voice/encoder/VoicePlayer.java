// Stand-in for the closed sonic Wi-Fi pairing player (voice.encoder): no sound is made; play/stop only keep
// what would be played (readable for tests).
package voice.encoder;

public class VoicePlayer {
	private int[] freqs;
	private byte[] data;
	private int playCount;
	private int muteInterval;
	private boolean playing;

	public void setFreqs(int[] freqs) {
		this.freqs = freqs;
	}

	public void play(byte[] data, int playCount, int muteInterval) {
		this.data = data;
		this.playCount = playCount;
		this.muteInterval = muteInterval;
		playing = true;
	}

	public void stop() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	public byte[] getData() {
		return data;
	}
}
