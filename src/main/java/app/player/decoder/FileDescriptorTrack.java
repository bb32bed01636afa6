/*
 * Pairs a file descriptor with the byte length that DecoderThread reads from it, starting at
 * offset zero.
 */
package app.player.decoder;

import java.io.FileDescriptor;

public class FileDescriptorTrack {
    public FileDescriptor fileDescriptor;
    public long length;

    @Override
    public String toString() {
        return "FdTrack{" +
                "Fd=" + fileDescriptor +
                ", Length=" + length +
                '}';
    }
}
