package actions;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;
import com.storyrock.sql.Asset;
import com.storyrock.sql.DBManager;
import com.storyrock.sql.ImageAsset;
import com.storyrock.sql.KeyValue;
import com.storyrock.sql.ThemeAsset;
import com.storyrock.util.Res;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class attempts to update a previously installed database with new image
 * and theme assets. The new assets are read from serialized HashMaps which are
 * stored in the installation directory under the names newImageAssets.dat and
 * newThemeAssets.dat. The String values hold the assets' keyword tags.
 *
 * Rollback deletes every asset that install inserted together with any
 * categories that were added for the new assets.
 */
public class UpdateDatabaseAction implements InstallAction {

    private HashMap<ImageAsset, String> imageAssets;
    private HashMap<ThemeAsset, String> themeAssets;

    /** The assets that install inserted, which rollback deletes; a theme updated in place is not among them. */
    private final ArrayList<ImageAsset> insertedImageAssets = new ArrayList<>();
    private final ArrayList<ThemeAsset> insertedThemeAssets = new ArrayList<>();

    /**
     * Holds one list of newly created categories per asset, in creation order, so
     * rollback can delete them.
     */
    private final Stack<ArrayList<KeyValue<String, Integer>>> newAssetCategories = new Stack<>();

    @Override
    public boolean install(InstallerContext ic) throws UserCanceledException {

        // find progress context
        ProgressInterface progress = ic.getProgressInterface();
        progress.setIndeterminateProgress(true);
        progress.setStatusMessage("Preparing to update the database...");

        // open serialized asset lists from files
        File installDir = ic.getInstallationDirectory();
        try {
            // Both files must deserialize or the whole action fails before the database is
            // touched.
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(installDir, "newImageAssets.dat")))) {
                imageAssets = (HashMap<ImageAsset, String>) ois.readObject();
            }

            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(installDir, "newThemeAssets.dat")))) {
                themeAssets = (HashMap<ThemeAsset, String>) ois.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            Util.logError(ex, ex.getMessage());
            return false;
        }

        // get the top-level resources
        String dbName = Res.get("database.name");
        String dbUser = Res.get("database.user");
        String dbPass = Res.get("database.pass");

        // create database manager
        DBManager db = DBManager.getInstance();

        // open database for writing
        progress.setStatusMessage("Opening database to update with new content...");
        progress.setDetailMessage("");
        progress.setIndeterminateProgress(true);
        try {
            // Opened with false here, whereas rollback passes true.
            db.connectToDatabase(dbName, dbUser, dbPass, false);
        } catch (ClassNotFoundException | SQLException ex) {
            Util.logError(ex, ex.getMessage());
            db = null;
        }

        // initialization failed
        if (db == null) {
            return false;
        }

        // otherwise the update can proceed
        try {
            // check for the contact tables by counting existing tables
            boolean addTables = false;
            String sql = "SELECT COUNT(*) FROM SYS.SYSTABLES WHERE SYS.SYSTABLES.TABLETYPE='T'";

            ResultSet rset = db.executeQuery(sql);
            if (rset.next()) {
                // Fifteen or fewer user tables are taken to mean the contact tables are missing;
                // the same flag later gates the category rename.
                if (rset.getInt(1) <= 15) {

                    // these tables do not yet exist
                    addTables = true;
                }
            }

            // add new tables if necessary
            if (addTables) {

                // add the contacts table
                sql = "CREATE table CONTACTS ("
                        + "ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),"
                        + "FIRST_NAME VARCHAR(30),"
                        + "MIDDLE_INITIAL VARCHAR(2),"
                        + "LAST_NAME VARCHAR(30),"
                        + "TITLE VARCHAR(12),"
                        + "ADDRESS_1 VARCHAR(100),"
                        + "ADDRESS_2 VARCHAR(100),"
                        + "CITY VARCHAR(30),"
                        + "STATE VARCHAR(30),"
                        + "ZIP_CODE VARCHAR(10),"
                        + "COUNTRY VARCHAR(20),"
                        + "HOME_PHONE VARCHAR(20),"
                        + "MOBILE_PHONE VARCHAR(20),"
                        + "PHONE_EXT VARCHAR(10),"
                        + "FAX_NUMBER VARCHAR(20),"
                        + "PAGER_NUMBER VARCHAR(20),"
                        + "EMAIL_ADDRESS VARCHAR(30))";
                db.executeUpdate(sql);

                // add the groups table
                sql = "CREATE table GROUPS ("
                        + "ID INTEGER NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),"
                        + "NAME VARCHAR(30))";
                db.executeUpdate(sql);

                // add the group_contacts table
                sql = "CREATE table GROUP_CONTACTS ("
                        + "CONTACT_ID INTEGER not null,"
                        + "GROUP_ID INTEGER not null,"
                        + "primary key (CONTACT_ID, GROUP_ID))";
                db.executeUpdate(sql);
            }

            // prepare the database queries
            db.prepareQueries();

            // delete image asset 81657
            db.deleteImageAssetById(81657);

            //--------------------------------------------------------------------------------------------------------------------------
            // loop through the new image assets and attempt to add them
            int total = imageAssets.size() + themeAssets.size();    // calculate total assets to process
            int count = 0;

            progress.setIndeterminateProgress(false);
            progress.setPercentCompleted(count);
            progress.setStatusMessage("Adding new image content to the database...");

            String statusMsg = "Adding new image content to the database: (Asset {0} of {1})";
            String detailMsg = "Updating {0}: {1}";

            // loop through image assets
            Iterator<Map.Entry<ImageAsset, String>> assets = imageAssets.entrySet().iterator();
            while (assets.hasNext()) {

                Map.Entry<ImageAsset, String> entry = assets.next();
                ImageAsset asset = entry.getKey();

                String tags = entry.getValue();
                // Categories are created before the insert, because addAssetCategories sets the
                // asset's category id, and are tracked at once so a failed insert leaves them to rollback.
                ArrayList<KeyValue<String, Integer>> newCategories = addAssetCategories(asset, progress, db);
                newAssetCategories.push(newCategories);

                progress.setStatusMessage(MessageFormat.format(statusMsg, ++count, total));
                progress.setDetailMessage(MessageFormat.format(detailMsg, asset.getType().toString(), asset.getName()));

                int id = db.insertImageAsset(asset);
                asset.setId(id);

                // keep track of new asset
                insertedImageAssets.add(asset);

                // insert asset keyword tags
                insertTags(asset, tags);

                // update progress
                progress.setPercentCompleted(Math.round(100 * ((float) count / total)));
            }

            progress.setDetailMessage("");

            // get all matching sets from database
            TreeMap<String, Integer> matchingSets = db.getAllMatchingSets();

            progress.setStatusMessage("Adding new theme content to database...");

            statusMsg = "Adding new theme content to the database: (Asset {0} of {1})";
            detailMsg = "Updating Theme: {0}";

            // loop through theme assets
            Iterator<Map.Entry<ThemeAsset, String>> themes = themeAssets.entrySet().iterator();
            while (themes.hasNext()) {

                Map.Entry<ThemeAsset, String> entry = themes.next();
                ThemeAsset theme = entry.getKey();

                String tags = entry.getValue();
                ArrayList<KeyValue<String, Integer>> newCategories = addAssetCategories(theme, progress, db);
                newAssetCategories.push(newCategories);

                progress.setStatusMessage(MessageFormat.format(statusMsg, ++count, total));
                progress.setDetailMessage(MessageFormat.format(detailMsg, theme.getName()));

                // check that the matching set actually exists in this database version
                KeyValue<String, Integer> matchingSet = theme.getMatchingSet();
                // A matching set or style missing from this database is stored with id -1; a known
                // set whose id differs is remapped to the local id.
                if (matchingSet != null) {

                    if (matchingSets.containsKey(matchingSet.getKey())) {
                        Integer id = matchingSets.get(matchingSet.getKey());

                        if (!Objects.equals(id, matchingSet.getValue())) {
                            theme.setMatchingSet(matchingSet.getKey(), id);
                        }
                    } else {
                        // the set does not exist so set to null value
                        theme.setMatchingSet(matchingSet.getKey(), -1);
                    }

                    // repeat process with collection style
                    TreeMap<String, Integer> matchingSetStyles = db.getMatchingSetStyles(theme.getMatchingSet().getValue());

                    KeyValue<String, Integer> style = theme.getMatchingSetStyle();
                    if (matchingSetStyles.containsKey(style.getKey())) {
                        Integer styleId = matchingSetStyles.get(style.getKey());

                        if (!Objects.equals(styleId, style.getValue())) {
                            theme.setMatchingSetStyle(style.getKey(), styleId);
                        }
                    } else {
                        // the set does not exist so set to null value
                        theme.setMatchingSetStyle(style.getKey(), -1);
                    }
                }

                // update the theme if an equal one exists in the database, otherwise insert it
                int id = theme.getId();
                ThemeAsset themeAsset = db.getThemeAssetById(id);

                if (themeAsset != null) {
                    // a theme with this ID already exists
                    if (themeAsset.compareTo(theme) == 0) {
                        db.updateThemeAsset(theme, true);

                    } else {
                        // the existing theme differs so create a new theme
                        id = db.insertThemeAsset(theme);
                        theme.setId(id);
                        insertedThemeAssets.add(theme);
                    }
                } else {
                    id = db.insertThemeAsset(theme);
                    theme.setId(id);
                    insertedThemeAssets.add(theme);
                }

                // insert asset keyword tags
                insertTags(theme, tags);

                // update progress
                progress.setPercentCompleted(Math.round(100 * ((float) count / total)));
            }

            // rename category 8306 to Label Templates [Avery]
            if (addTables) {
                sql = "UPDATE categories SET name='Label Templates [Avery]' WHERE id=8306";

                Util.logInfo(this, "Preparing to run statement: " + sql);
                int rows = db.executeUpdate(sql);
                Util.logInfo(this, "Rows affected: " + rows);
            }

            progress.setDetailMessage("");
            progress.setStatusMessage("Done updating database.");
            progress.setPercentCompleted(100);

        } catch (Exception ex) {
            Util.logError(ex, ex.getMessage());
            // Any failure closes the connection and reports failure; work already done is left for
            // rollback.
            db.close();
            return false;
        }

        // clean up
        db.close();

        return true;
    }

    @Override
    public boolean isRollbackSupported() {
        return true;
    }

    @Override
    public void init(Context cntxt) {
    }

    @Override
    public void rollback(InstallerContext ic) {

        ProgressInterface progress = ic.getProgressInterface();
        int count = 0;

        progress.setStatusMessage("Rolling back changes to the database...");
        progress.setDetailMessage("");
        progress.setIndeterminateProgress(true);

        // Each category list is one progress step, not each category in it.
        int total = insertedImageAssets.size() + insertedThemeAssets.size() + newAssetCategories.size();

        // get the top-level resources
        String dbName = Res.get("database.name");
        String dbUser = Res.get("database.user");
        String dbPass = Res.get("database.pass");

        // create database manager
        DBManager db = DBManager.getInstance();

        // open database for writing
        try {
            db.connectToDatabase(dbName, dbUser, dbPass, true);

        } catch (ClassNotFoundException | SQLException ex) {
            Util.logError(ex, ex.getMessage());
            db = null;
        }

        // initialization failed
        if (db == null) {
            return;
        }

        progress.setIndeterminateProgress(false);
        progress.setPercentCompleted(count);

        // loop through and remove new assets
        try {
            progress.setStatusMessage("Removing new image content...");
            for (ImageAsset asset : insertedImageAssets) {

                progress.setDetailMessage(asset.getName());
                db.deleteImageAssetById(asset.getId());

                count++;
                progress.setPercentCompleted(Math.round(100 * ((float) count / total)));
            }

            progress.setDetailMessage("");
            progress.setStatusMessage("Removing new theme content...");
            for (ThemeAsset asset : insertedThemeAssets) {

                progress.setDetailMessage(asset.getName());
                db.deleteThemeAssetById(asset.getId());

                count++;
                progress.setPercentCompleted(Math.round(100 * ((float) count / total)));
            }

            progress.setDetailMessage("");
            progress.setStatusMessage("Removing new categories...");
            // Pop order removes the most recent asset's categories first, and each list is stored
            // deepest first, so children go before parents.
            while (!newAssetCategories.empty()) {

                ArrayList<KeyValue<String, Integer>> categories = newAssetCategories.pop();

                for (KeyValue<String, Integer> category : categories) {
                    db.deleteCategoryById(category.getValue());
                }

                count++;
                progress.setPercentCompleted(Math.round(100 * ((float) count / total)));
            }

            progress.setPercentCompleted(100);

        } catch (Exception ex) {
            // The first failure stops the remaining deletions; the connection is still closed.
            Util.logError(ex, ex.getMessage());
        }

        db.close();
    }

    // insert a single assets's Keyword tags
    private void insertTags(Asset asset, String text) throws SQLException {

        // The TreeSet drops duplicate tags and orders them; the empty strings that repeated spaces
        // produce are dropped.
        TreeSet<String> newTagSet = new TreeSet<>();

        // break space delimited string into substrings
        if (text.length() > 0) {
            String[] tags = text.split(" ");
            newTagSet.addAll(Arrays.asList(tags));
            newTagSet.remove("");
        }

        DBManager db = DBManager.getInstance();
        Iterator<String> newTags = newTagSet.iterator();
        while (newTags.hasNext()) {
            String newTag = newTags.next();
            db.insertTagForAssetId(newTag, asset.getId());
            Util.logInfo(this, "added tag " + newTag + " for asset (" + asset.getId() + ")" + asset.getName());
        }
    }

    // add categories to database if they don't already exist
    private ArrayList<KeyValue<String, Integer>> addAssetCategories(Asset asset,
            ProgressInterface progress,
            DBManager db) throws SQLException {

        // start with base category
        KeyValue<String, Integer> parent = new KeyValue<>("Components", 1);
        ArrayList<KeyValue<String, Integer>> newCategories = new ArrayList<>();

        // split path into folder names
        String[] pathArray = asset.getPath().split("\\\\|/");

        // find or add a category for each folder
        for (int i = 1; i < (pathArray.length - 1); i++) {

            String folder = pathArray[i];
            KeyValue<String, Integer> category = db.getCategoryByNameAndParentId(folder, parent.getValue());

            // category not found so add it
            if (category == null) {
                progress.setDetailMessage("Adding " + folder + " category");

                int newId = db.insertCategory(folder, parent.getValue());

                category = new KeyValue<>(folder, newId);
                newCategories.add(category);

                Util.logInfo(this, "category (" + category.getValue() + ")" + category.getKey() + " added to parent (" + parent.getValue() + ")" + parent.getKey());
            }

            // Descends one level, so the next folder is looked up under this category.
            parent = category;
        }

        // reverse order of categories
        Collections.reverse(newCategories);

        // now we have the lowest subcategory so use it
        asset.setCategoryId(parent.getValue());

        return newCategories;
    }
}
