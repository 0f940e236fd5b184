// Stand-in for the closed sonic Wi-Fi pairing player (voice2.encoder): the same as voice.encoder's.
package voice2.encoder;

public class VoicePlayer extends voice.encoder.VoicePlayer {
}
