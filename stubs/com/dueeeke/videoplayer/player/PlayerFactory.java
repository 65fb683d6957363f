// Stand-in for DKPlayer 3.0.x PlayerFactory: names the decoder a VideoView would use; the stand-in decodes nothing.
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory {
}
