/*
 * Checks the relative path FileUtils builds from one file's parent folder to another file's parent
 * folder.
 */
package com.github.peldaria.webdev;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

class FileUtilsTest {

    @Test
    void relatesSiblingFoldersThatSharePrefix() {
        // main and main2 share only a name prefix, so the path climbs out first; the result keeps
        // a double slash.
        assertEquals("..//main2/", FileUtils.getRelativePathBetweenParents(new File("/main/a.page"), new File("/main2/b.page")));
        assertEquals("../", FileUtils.getRelativePathBetweenParents(new File("/main2/sub/a.page"), new File("/main2/b.page")));
    }
}
