/*
 * Command-line utility that renames each direct entry of a fixed test-data folder by deleting a
 * marker text from its full path; subfolders are not entered.
 */
package com.solvalio.tb.parser;

import java.io.File;

public class FileRenamer
{

        private static String testDataDir = "C:\\sample\\testData\\data\\pdfa1b_originalset";
        
        public static void main(String[] args)
        {
                File rootFile = new File(testDataDir);
            renameFiles(rootFile, rootFile);

        }
        
        private static void renameFiles(File rootDir, File f)
        {
            File[] files = f.listFiles();
            for (File file : files)
            {
                String path = file.getPath();
                // Only that exact text, semicolon included, is removed. A path without it maps to
                // itself, so the rename targets the same file.
                path = path.replace("pdfa1b_originalset;", ""); //$NON-NLS-1$ //$NON-NLS-2$
                File out = new File(path);
                file.renameTo(out);
            }
        }

}
