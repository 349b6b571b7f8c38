// Stand-in for the Qiniu player SDK's IMediaController (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

/** What PLVideoTextureView.setMediaController takes; the stand-in view never drives it. */
public interface IMediaController {
}
