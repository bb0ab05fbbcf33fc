package app.file;

import java.io.File;

import app.options.g_2;
import app.options.i_2;

import p.c_2;

/**
 * Every file is accepted and wrapped without being read, so width, height and options never change
 * the result.
 */
public class FileDecoder implements i_2 {

    @Override
    public c_2 a(Object imageFile, int width, int height,
                 g_2 options) {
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
    public c_2 decodeFile(File path, int width, int height,
                          g_2 options) {
        return new FileResource(path);
    }

    @Override
    public boolean b(Object imagePath, g_2 options) {
        // As in a, anything other than a File fails the cast.
        return isValidFile((File) imagePath, options);
    }

    /**
     * Check if the file provided can be decoded. Every file is accepted.
     *
     * @param path    the file to check
     * @param options the decode options
     * @return        always true
     */
    public boolean isValidFile(File path, g_2 options) {
        return true;
    }
}
