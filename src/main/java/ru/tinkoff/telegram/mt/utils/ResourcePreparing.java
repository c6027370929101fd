package ru.tinkoff.telegram.mt.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Command-line helper that sorts the images of the given folder into drawable-mdpi, drawable-hdpi,
 * drawable-xhdpi and drawable-xxhdpi subfolders of it.
 * <p>
 * The last character of a file name before the extension picks the folder: 1 for mdpi, 2 for hdpi,
 * 3 for xhdpi and 4 for xxhdpi. That character is dropped from the name of the copy, and the optional
 * second argument is put in front of it.
 */
public class ResourcePreparing {
    private static final String[] resourcesFolders = {
            "drawable-mdpi",
            "drawable-hdpi",
            "drawable-xhdpi",
            "drawable-xxhdpi"
    };
    private static final String prefix = "drawable-";

    public static void main(String[] params) {
        // The first argument is the source folder. The optional second one is the name prefix.
        if (params == null || params.length == 0)
            throw new IllegalArgumentException("no resource folder");

        String path = params[0];
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory())
            throw new IllegalArgumentException("no resource folder: " + path);

        File[] folders = new File[resourcesFolders.length];
        for (int i = 0; i < resourcesFolders.length; i++) {
            folders[i] = new File(dir, resourcesFolders[i]);
            // mkdir leaves an existing folder as it is, so repeated runs write into the same
            // folders.
            folders[i].mkdir();
        }

        String prefix = "";
        if (params.length > 1) {
            prefix = params[1];
        }

        // The list is taken after the folders are created, so it contains them too. The
        // isDirectory check skips them.
        File[] files = dir.listFiles();
        for (File f : files) {
            if (!f.isDirectory()) {
                final String name = f.getName();
                final String nameWithoutExtension = stripExtension(name);
                // A name with nothing before its extension, such as ".png", has no density digit
                // and is reported as unknown.
                final char lastChar = nameWithoutExtension.isEmpty() ? 0 : nameWithoutExtension.charAt(nameWithoutExtension.length() - 1);

                int folderIndex = -1;

                switch (lastChar) {
                    case '1': {
                        folderIndex = 0;
                        break;
                    }
                    case '2': {
                        folderIndex = 1;
                        break;
                    }
                    case '3': {
                        folderIndex = 2;
                        break;
                    }
                    case '4': {
                        folderIndex = 3;
                        break;
                    }
                    // Files with any other last character are reported and not copied.
                    default: {
                        System.out.println("unknown folder for " + name);
                        break;
                    }
                }

                if (folderIndex >= 0) {
                    try {
                        StringBuilder sb = new StringBuilder();
                        // digitIndex is the index of the density digit, the same in both names.
                        // Example: "icon.2.png" and "icon2.png" both become "icon.png" in
                        // drawable-hdpi, because a dot just before the digit is dropped too.
                        int digitIndex = nameWithoutExtension.length() - 1;
                        sb.append(prefix);
                        sb.append(nameWithoutExtension.substring(0, nameWithoutExtension.charAt(nameWithoutExtension.length() - 2) == '.' ? digitIndex - 1 : digitIndex));
                        // Appends the rest of the original name after the digit, which is the
                        // extension with its dot. A file without an extension gets none.
                        sb.append(name.substring(digitIndex + 1, name.length()));
                        // An existing file with the target name is overwritten.
                        copyFiles(f, new File(folders[folderIndex], sb.toString()));
                    } catch (Exception ex) {
                        System.out.println("can't copy file " + name + ": " + ex.getClass().getSimpleName() + ": " + ex.getMessage());
                    }
                }

            }
        }

    }

    private static String stripExtension(String fileName) {
        if (fileName != null) {
            int pos = fileName.lastIndexOf(".");
            if (pos != -1) {
                fileName = fileName.substring(0, pos);
            }
        }
        return fileName;
    }

    private static void copyFiles(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }
    }
}
