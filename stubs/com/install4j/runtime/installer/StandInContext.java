// Stand-in for install4j, the host that loads this code (not served by any registry): the one context
// that serves as installer and uninstaller context, progress display and wizard.
package com.install4j.runtime.installer;

import com.install4j.api.context.FileOptions;
import com.install4j.api.context.InstallationComponent;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.WizardContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JButton;

public class StandInContext implements InstallerContext, UninstallerContext, ProgressInterface, WizardContext {

    public final Map<String, Object> variables = new TreeMap<>();
    public final Properties compilerVariables;
    /** Installation components by id, with whether each is selected; the ids come from the settings' "components". */
    public final Map<String, Boolean> components = new TreeMap<>();
    public final List<File> uninstallFiles = new ArrayList<>();
    public final JButton nextButton = new JButton("Next");
    public boolean unattended;
    public int percentCompleted;

    public StandInContext(Properties compilerVariables) {
        this.compilerVariables = compilerVariables;
        variables.put("sys.userHome", System.getProperty("user.home"));
        for (String id : compilerVariables.getProperty("components", "").split(",")) {
            if (!id.isBlank()) {
                components.put(id.trim(), Boolean.TRUE);
            }
        }
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    @Override
    public boolean getBooleanVariable(String name) {
        Object value = variables.get(name);
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    @Override
    public String getCompilerVariable(String name) {
        return compilerVariables.getProperty(name);
    }

    @Override
    public File getInstallationDirectory() {
        Object dir = variables.get("sys.installationDir");
        return dir == null ? null : new File(dir.toString());
    }

    @Override
    public void setInstallationDirectory(File directory) {
        variables.put("sys.installationDir", directory.getPath());
    }

    @Override
    public ProgressInterface getProgressInterface() {
        return this;
    }

    @Override
    public WizardContext getWizardContext() {
        return this;
    }

    @Override
    public boolean isUnattended() {
        return unattended;
    }

    @Override
    public InstallationComponent getInstallationComponentById(String id) {
        return components.containsKey(id) ? selected -> components.put(id, selected) : null;
    }

    @Override
    public void registerUninstallFile(File file) {
        uninstallFiles.add(file);
    }

    /**
     * Only OverwriteMode.NEVER is honoured here: an existing target is kept and true is returned.
     * The shared flag and uninstall mode, which install4j applies to the installed file, are
     * ignored, and the copy is not added to uninstallFiles.
     */
    @Override
    public boolean installFile(File source, File target, FileOptions options) {
        if (!source.isFile()) {
            return false;
        }
        if (target.exists() && options != null && options.getOverwriteMode() == OverwriteMode.NEVER) {
            return true;
        }
        try {
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** From the stand-in's system property install4j.installerFile, or null. */
    @Override
    public File getInstallerFile() {
        String file = System.getProperty("install4j.installerFile");
        return file == null ? null : new File(file);
    }

    /**
     * Progress and status calls print to standard output instead of updating install4j's progress
     * screen; percentCompleted keeps only the last value.
     */
    @Override
    public void setStatusMessage(String message) {
        System.out.println("[status] " + message);
    }

    @Override
    public void setDetailMessage(String message) {
        System.out.println("[detail] " + message);
    }

    @Override
    public void setPercentCompleted(int percent) {
        percentCompleted = percent;
        System.out.println("[progress] " + percent + "%");
    }

    @Override
    public void setIndeterminateProgress(boolean indeterminate) {
        System.out.println("[progress] indeterminate: " + indeterminate);
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void pressNextButton() {
        nextButton.doClick();
    }
}
