/*
 * Holds one process-wide set of string settings, loaded from files in a pSetup folder under a base
 * path: one active file whose name can be switched, and one default file. init must run before
 * getInstance, which returns null until then; reset drops the instance so the next init reloads
 * from disk. Values are stored as given and decoded with StringUtils.decode when read, and
 * useDefault switches every read to the default set. put changes only memory, while puts and
 * change write the active values to the active file in key=value& form.
 */
package com.lorsavan;

import android.content.Context;

import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.brasavia.android.util.HelperFileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PSetup {
    private static PSetup instance;
    private String baseFilePath;
    private String pSetupDefault;
    private String pSetupActive;
    private HashMap<String, String> pSetupValues;
    private HashMap<String, String> pSetupDefaultValues;
    /**
     * When true, get, gets and has read the default values instead of the active ones; writes
     * always go to the active values.
     */
    private boolean useDefault = false;
    private static final Object lock = new Object();

    private PSetup (String defaultTmpFileName, String tmpFileName, String baseFilePath) {
        this.pSetupDefault = defaultTmpFileName;
        // Example: base "/files" becomes "/files/pSetup/", and the trailing separator lets
        // getActivePath and getDefaultPath append a file name directly.
        this.baseFilePath = baseFilePath + File.separator + "pSetup" + File.separator;
        this.pSetupActive = tmpFileName;
        this.pSetupValues = loadValuesFromFile(getActivePath());
        this.pSetupDefaultValues = loadValuesFromFile(getDefaultPath());

        // The files are read before the folder is created; a file that is missing simply gives an
        // empty map.
        FileUtils.mkDir(this.baseFilePath);
    }
    
    public static void init (String defaultTmpFileName, String tmpFileName, String baseFilePath) {
        // Double-checked locking: only the arguments of the first init count, and later calls are
        // ignored until reset.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PSetup(defaultTmpFileName, tmpFileName, baseFilePath);
                }
            }
        }
    }

    public static void reset (){
        instance = null;
    }

    public static PSetup getInstance () {
        return instance;
    }
    
    public static boolean isValid () {
        return instance != null;
    }

    public void change (String pSetupActive) {
        if (!this.pSetupActive.equals(pSetupActive)) {
            // The current values are saved under the old name before the switch, so changes made
            // with put are kept; switching to the name already active does nothing.
            writeOnFile(getActivePath(), pSetupToString(pSetupValues));

            this.pSetupActive = pSetupActive;
            this.pSetupValues = loadValuesFromFile(getActivePath());
        }
    }

    public String active () {
        return pSetupActive;
    }
    
    public String getDefault () {
        return pSetupDefault;
    }

    public String get (String name) {
        String toReturnValue;
        
        if (useDefault) {
            toReturnValue = pSetupDefaultValues.get(name);
        } else {
            toReturnValue = pSetupValues.get(name);
        }

        // Missing and empty values both come back as "", so callers can't tell them apart; has
        // uses the same test.
        if (StringUtils.isStringNullOrEmpty(toReturnValue)) {
            toReturnValue = "";
        } else {
            toReturnValue = StringUtils.decode(toReturnValue);
        }

        return toReturnValue;
    }

    public HashMap<String, String> gets () {
        HashMap<String, String> toReturn = new HashMap<>();

        if (useDefault) {
            for (String key : pSetupDefaultValues.keySet()) {
                toReturn.put(key, StringUtils.decode(pSetupDefaultValues.get(key)));
            }
        } else {
            for (String key : pSetupValues.keySet()) {
                toReturn.put(key, StringUtils.decode(pSetupValues.get(key)));
            }
        }

        return toReturn;
    }

    public boolean has (String name) {
        String toReturnValue;
        
        if (useDefault) {
            toReturnValue = pSetupDefaultValues.get(name);
        } else {
            toReturnValue = pSetupValues.get(name);
        }

        return !StringUtils.isStringNullOrEmpty(toReturnValue);
    }

    public void put (String name, String value) {
        pSetupValues.put(name, value);
    }

    public void puts (HashMap<String, String> psetup) {
        // The defaults are filled only when the default set is empty, such as after a missing
        // default file. They are held in memory only and are not written to the default file here.
        boolean needsDefaultUpdate = pSetupDefaultValues.size() == 0;// First time
        
        // An empty map keeps the current values but still rewrites the active file.
        if (!psetup.isEmpty()) {
            pSetupValues.clear();
            
            for (String name : psetup.keySet()) {
                pSetupValues.put(name, psetup.get(name));
                if (needsDefaultUpdate) {
                    pSetupDefaultValues.put(name, psetup.get(name));
                }
            }
        }

        writeOnFile(getActivePath(), pSetupToString(pSetupValues));
    }
    
    public boolean isEmpty () {
        return ((pSetupValues.size() + pSetupDefaultValues.size()) == 0);
    }
    
    public void useDefault (boolean useDefault) {
        this.useDefault = useDefault;
    }

    private String getActivePath () {
        return baseFilePath + pSetupActive;
    }

    private String getDefaultPath () {
        return baseFilePath + pSetupDefault;
    }
    
    private void writeOnFile (String filePath, String fileText) {
        InputStream inputStream;
        OutputStream outputStream;
        File file;

        try {
            file = new File(filePath);
            
            if (file.exists()) {
                // The old file is removed first so the new text replaces it completely; getBytes
                // uses the platform default charset, and IO failures are only printed.
                org.apache.commons.io.FileUtils.forceDelete(new File(filePath));
            }
            
            inputStream = new ByteArrayInputStream(fileText.getBytes());
            outputStream = new FileOutputStream(file);
            
            HelperFileUtil.writeFile(inputStream, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private HashMap<String, String> loadValuesFromFile (String filePath) {
        HashMap<String, String> values = null;
        File pSetupFile = new File(filePath);

        if (pSetupFile.exists()) {
            // A null result from the reader also falls through to an empty map, so callers always
            // get a map they can use.
            values = FileUtils.readDefaultConfigFile(filePath);
        }
        
        if (values == null) {
            values = new HashMap<>();
        }
        
        return values;
    }

    private String pSetupToString (HashMap<String, String> values) {
        StringBuilder psetup = new StringBuilder();
        
        for (String key : values.keySet()) {
            // Values are written as stored, without any further encoding.
            psetup.append(key).append("=").append(values.get(key)).append("&");
        }
        
        return psetup.toString();
    }
    
    @Override
    public String toString () {
        HashMap<String, String> pSetupValues = gets();
        StringBuilder psetup = new StringBuilder();

        for (String key : pSetupValues.keySet()) {
            String value = StringUtils.encode(pSetupValues.get(key));
            // Unlike pSetupToString, this encodes the decoded values again and turns any "+" from
            // encode into "%20", which gives query-string style text.
            psetup.append(key).append("=").append(value.replace("+", "%20")).append("&");
        }
        
        return psetup.toString();
    }
    
    public String getBaseFilePath () {
        return this.baseFilePath;
    }
    
    /**
     * Lists "fileName,xpaper,paperName" for each stored pSetup file.
     *
     * @return String[] - The desired list of strings
     */
    public String[] getPaperNamesFromStoredPsetup () {
        File[] papers = (new File(getBaseFilePath())).listFiles();
        List<String> paperNames = new ArrayList<>();
        
        for (File paper : papers) {
            HashMap<String, String> paperSetup = loadValuesFromFile(paper.getPath());
            // Keys missing from a file show up as the text "null" through string concatenation,
            // for example "name,null,null".
            paperNames.add(paper.getName() + "," + paperSetup.get("xpaper") + "," + paperSetup.get("paperName"));
        }
        
        return paperNames.toArray(new String[0]);
    }

    public static void deleteAll (Context context) {
        File pSetupFolder = new File(context.getFilesDir() + File.separator + "pSetup");
        // Only the files are deleted; a live instance keeps its in-memory values and writes its
        // active file again on the next puts or change.
        FileUtils.forceDelete(pSetupFolder);
    }

}
