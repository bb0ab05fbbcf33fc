package app.file;

import java.io.File;

import app.options.Options;
import app.options.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

/**
 * Every file is accepted and wrapped without being read, so width, height and options never change
 * the result.
 */
public class FileDecoder implements ResourceDecoder {

    @Override
    public Resource decode(Object imageFile, int width, int height,
                 Options options) {
        // The source must be a File; any other object fails here with a ClassCastException.
        return decodeFile((File) imageFile, width, height, options);
    }

    /**
     * Wraps the given file in a resource. The width, height and options are not used.
     *
     * @param path       the file to wrap
     * @param width      requested width
     * @param height     requested height
     * @param options    the decode options
     * @return           a resource holding the file
     */
    public Resource decodeFile(File path, int width, int height,
                          Options options) {
        return new FileResource(path);
    }

    @Override
    public boolean handles(Object imagePath, Options options) {
        // As in decode, anything other than a File fails the cast.
        return isValidFile((File) imagePath, options);
    }

    /**
     * Check if the file provided can be decoded. Every file is accepted.
     *
     * @param path    the file to check
     * @param options the decode options
     * @return        always true
     */
    public boolean isValidFile(File path, Options options) {
        return true;
    }
}
