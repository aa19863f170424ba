package com.dalvinia.util;

import com.aldelix.util.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtilities {

    /**
     * Copies the source folder's tree into the destination folder, replacing files that are there.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        Path from = source.toPath();
        Path to = destination.toPath();
        // Natural order puts each parent before its children, so a folder exists before anything
        // is copied into it.
        for (Path path : list(from, Comparator.naturalOrder())) {
            // Resolving a string rather than a Path lets the two trees sit on different file
            // systems.
            Path target = to.resolve(from.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static String loadTextFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void saveTextFile(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteDirectoryContents(File directory) {
        try {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path path : list(directory.toPath(), Comparator.reverseOrder())) {
                if (!path.equals(directory.toPath())) {
                    Files.delete(path);
                }
            }
        } catch (IOException e) {
            Debug.log.out("FileUtilities.deleteDirectoryContents() - " + directory, e);
        }
    }

    private static List<Path> list(Path root, Comparator<Path> order) throws IOException {
        // The walk holds directory handles until its stream closes, so the stream is collected and
        // closed before callers touch the files.
        try (Stream<Path> paths = Files.walk(root)) {
            return paths.sorted(order).collect(Collectors.toList());
        }
    }
}
