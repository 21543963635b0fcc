/*
 * Callback pair that a StreamerDataServer invokes when streaming switches on or off.
 */
package ch.schiller.ecg.device.streamer;

public interface IStreamerDataServerCallback {
  void startStreaming(StreamerDataServer streamerDataServer);

  void stopStreaming(StreamerDataServer streamerDataServer);
}
