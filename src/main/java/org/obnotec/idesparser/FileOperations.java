/*
 * Performs file and directory work relative to a current directory held as a string: writing text
 * or bytes, reading, deleting, listing, and moving between directories. Each method joins
 * currentDir with a name and hands the result to java.io.File, so setCurrentDir or changeDir
 * affects every later call. In the read and write methods an IOException is printed and turned
 * into a false, an empty string or an empty array instead of being thrown.
 */
package org.obnotec.idesparser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths are built by joining currentDir, which always ends with the platform's separator, to a
 * name, with no normalization.
 */
public class FileOperations {
private String currentDir = "";
/**
 * The platform's own separator, so that java.io.File splits the joined paths on every platform.
 */
private static final String SEPARATOR = File.separator;

    public FileOperations(String dir) {
       currentDir = dir+SEPARATOR;
    }
    
    public void setCurrentDir(String dir) {
        currentDir = dir+SEPARATOR;
    }
    
    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * mkdir makes one level only and returns false if the directory exists or its parent is
     * missing.
     */
    public boolean createDir(String name) {
        File file = new File(currentDir + name);
        return file.mkdir();
    }

    public boolean createFile(String fileName, StringBuilder buffer) {
        return createFile(fileName, buffer.toString());
    }

    /**
     * FileWriter truncates an existing file, so the content replaces it, encoded with the platform
     * default charset. Closing in finally flushes the buffer before the caller receives the
     * result.
     */
    public boolean createFile(String fileName, String content) {
        BufferedWriter buff = null;
        try {
            File file = new File(currentDir + fileName);
            // The result of createNewFile is not checked; the FileWriter below creates the file if
            // it is still absent.
            file.createNewFile();
            buff = new BufferedWriter(new FileWriter(file));
            buff.write(content);
        
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (buff != null)
                    buff.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the text version, but writes raw bytes with no charset conversion.
     */
    public boolean createFile(String fileName, byte[] content) {
        BufferedOutputStream buff = null;
        try {
            File file = new File(currentDir + fileName);
            file.createNewFile();
            buff = new BufferedOutputStream(new FileOutputStream(file));
            buff.write(content);
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (buff != null)
                    buff.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void changeDir(String name) {
       if (name.equals("..")) {
        // Searching from length-2 skips the trailing separator, so "a/b/" gives index 1 and
        // becomes "a/". With no earlier separator, index is -1 and currentDir becomes empty.
        int index = currentDir.lastIndexOf(SEPARATOR, currentDir.length() - 2);
        currentDir = currentDir.substring(0,index+1);
        return;
       }
           
        currentDir += (name + SEPARATOR);

    }


    /**
     * "*" deletes every regular file directly in currentDir and leaves subdirectories alone. Any
     * other name deletes that one entry, and File.delete's false result for a non-empty directory
     * is not reported.
     */
    public void removeFile(String fileName) {
       
       if (fileName.equals("*")) {
            File f = new File(currentDir);
            // listFiles returns null when currentDir is not a readable directory, so the directory
            // must exist.
            for(File child : f.listFiles()) {
                if (!child.isDirectory())
                child.delete();
            }
        return;
       }
        File file = new File(currentDir + fileName);
        file.delete();

    }
   
    public boolean directoryExists(String name) {
        File file = new File(currentDir + name);
        if (file.exists() && file.isDirectory())
            return true;

        return false;
    }
    
     /**
      * Returns only the regular files directly in currentDir, with no recursion into
      * subdirectories.
      */
     public List<File> listFiles() {
         List<File> list = new ArrayList<File>();
         File dir = new File(currentDir);
         for(File f: dir.listFiles()){
             if (!f.isDirectory())
                list.add(f);
         }
         return list;
     }
     
    
     /**
      * Returns the text after the last separator; with none, lastIndexOf gives -1 and the whole
      * string comes back.
      */
     public String getFileName(String scriptName) {
         int index = scriptName.lastIndexOf(SEPARATOR);
         return scriptName.substring(index + 1);
        
     }

    

    public Iterable<File> listDirectories() {
        List<File> list = new ArrayList<File>();
         File dir = new File(currentDir);
         for(File f: dir.listFiles()){
             if (f.isDirectory())
                list.add(f);
         }
         return list;
    
    }

    /**
     * The buffer is sized from file.length() and filled by one read call, then decoded with the
     * platform default charset. A missing file raises FileNotFoundException and gives "".
     */
    public String readFile(String fileName) {
      
      File file = new File(currentDir + fileName);
      long size = file.length();
            byte[] data = new byte[(int) size];
            try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file))) {
      
        buff.read(data);
        } catch (IOException ex) {
                ex.printStackTrace();
            return "";
               }    
      return new String(data);
    }
    
     /**
      * Sized and read like readFile; on IOException an empty array is returned.
      */
     public byte[] readFileBytes(String fileName) {
      
      File file = new File(currentDir + fileName);
      long size = file.length();
            byte[] data = new byte[(int) size];
            try (BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file))) {
      
        buff.read(data);
        
        return data;
        
        } catch (IOException ex) {
                ex.printStackTrace();
            return new byte[0];
               }    
    }

    /**
     * Prints the joined path before checking; returns true for directories as well as files.
     */
    public boolean fileExists(String name) {
    File file = new File(currentDir+name);
     System.out.println(file);
    if (file.exists())
        return true;
     return false;
    }

    public void removeRecursive(String name) {
        File f = new File(currentDir+name);
        removeRecursive(f);
    }

    /**
     * Children are removed before their directory because File.delete does not remove a non-empty
     * directory.
     */
    public void removeRecursive(File  f) {
          if(!f.isDirectory()){
              System.out.println("Deleting: "+f.getName());
              f.delete();
          }
        else {
              for(File child : f.listFiles()) {
                   removeRecursive(child);
              }
          
              f.delete();
    }
    }
    
    
   /**
    * Lists the regular files in the relative directory bucket1, which must exist for listFiles to
    * succeed.
    */
   public static void main(String[] args) {
        FileOperations fop = new FileOperations("bucket1");
        List<File> files = fop.listFiles();
        for(File f : files) System.out.println(f);
    }
}
