package com.dorreto.ssl.client.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/** File choosers for the certificate manager's imports and exports. */
public class FileChooser {

    /**
     * Asks where to save, proposing the default name; the extension is added when the chosen name
     * lacks it. Returns null when cancelled or when the user declines to replace an existing file.
     */
    public File createFileForExport(Component parent, String defaultFileName, String extension) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(extension.toUpperCase() + " files", extension));
        chooser.setSelectedFile(new File(defaultFileName));
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            file = new File(file.getParentFile(), file.getName() + "." + extension);
        }
        if (file.exists() && JOptionPane.showConfirmDialog(parent, "The file " + file.getName() + " already exists. Replace it?", "Export", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return null;
        }
        return file;
    }

    /** Asks for an existing file to read; null when cancelled. */
    public File chooseFileForImport(Component parent, String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
