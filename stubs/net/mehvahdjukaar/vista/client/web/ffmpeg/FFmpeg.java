// Stand-in for the Vista mod's FFmpeg: the ffmpeg program Vista runs.
package net.mehvahdjukaar.vista.client.web.ffmpeg;

import java.nio.file.Path;

public record FFmpeg(Path executable) {}
