/*
 * Serializes a cast action and a receiver config URL as a chromecast API request. The request id
 * is stored through setRequestId and returned by getRequestId, which gives null until it is set.
 */
package ru.welsavia.channelone.tv1player.cast;

import com.google.gson.annotations.SerializedName;
import su.litvak.chromecast.api.v2.Request;

public class CastRequest implements Request {

  @SerializedName("action")
  final String action;

  @SerializedName("receiver_config_url")
  final String receiverConfigUrl;

  private Long id;

  public CastRequest(String action, String receiverConfigUrl) {
    this.action = action;
    this.receiverConfigUrl = receiverConfigUrl;
  }

  @Override
  public Long getRequestId() {
    return id;
  }

  @Override
  public void setRequestId(Long id) {

    this.id = id;
  }
}
