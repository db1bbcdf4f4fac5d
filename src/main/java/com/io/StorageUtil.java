/*
 * Groups static helpers for device storage and file names. checkExternalStorage reads the external
 * storage state into two shared static flags and returns whether writing is possible. The
 * directory helpers create a named folder under the external storage root. getNameFromPath strips
 * folders and extension from a path string. getPathFromUri asks the content resolver for the
 * MediaStore DATA column of a Uri.
 */
package com.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public final class StorageUtil
{
  public static boolean externalAvailable = false;
  public static boolean externalWritable = false;

  /**
   * Both flags are rewritten on every call, so later readers see the result of the latest check.
   */
  public static boolean checkExternalStorage()
  {
    String state = Environment.getExternalStorageState();

    if( Environment.MEDIA_MOUNTED.equals(state) )
    {
      // We can read and write the media
      externalWritable = externalAvailable = true;
    }
    else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) )
    {
      externalAvailable = true;
      externalWritable = false;
    }
    else
    {
      // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
      externalAvailable = externalWritable = false;
    }

    return externalWritable;
  }

  /**
   * Returns the directory whether or not mkdirs created it, so callers cannot tell if it exists.
   */
  public static File getExternalDir(String dirname)
  {
    File extstor = Environment.getExternalStorageDirectory();
    File dir = new File(extstor, dirname);
    dir.mkdirs();
    return dir;
  }


  public static boolean createExternalDir(String dirname)
  {
    File extstor = Environment.getExternalStorageDirectory();

    File xdir = new File(extstor, dirname);
    // mkdirs returns false when the folder already exists, so the result can be false even though
    // the .nomedia file is still attempted.
    boolean success = xdir.mkdirs();

    File nomedia = new File(xdir, ".nomedia");
    try
    {
      nomedia.createNewFile();
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }

    return success;
  }

  static int counter = 0;
  static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS");

  public static String getNameFromPath(String fpath)
  {
    // Without extension
    String relpath;

    int pos1,pos2,pos;
    pos1 = fpath.lastIndexOf('/');
    pos2 = fpath.lastIndexOf('\\');
    pos = Math.max(pos1, pos2);

    int epos = fpath.lastIndexOf('.');

    // Splits on the later of '/' or '\\'; "/a/b/photo.jpg" gives "photo", and "/dir/.nomedia"
    // keeps ".nomedia" because the dot sits right after the separator.
    if( pos >= 0 )
    {
      if( epos > pos+1 )
      {
        relpath = fpath.substring(pos+1, epos);
      }
      else
      {
        relpath = fpath.substring(pos+1);
      }
    }
    else
    {
      // With no separator, a dot at index 0 is not treated as an extension, so ".hidden" stays
      // ".hidden".
      if( epos > 0 )
      {
        relpath = fpath.substring(0, epos);
      }
      else
      {
        relpath = fpath;
      }
    }

    return relpath;
  }

  public static String getPathFromUri(Context ctx, Uri uri)
  {
    String path = null;

    String[] projection = { MediaStore.Images.Media.DATA };
    Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
    // Returns null when the query yields no cursor, no rows or no DATA column; the cursor is
    // closed whenever it is not null.
    if( (cursor != null) && cursor.moveToFirst() )
    {
      int col = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
      if( col >= 0 )
      {
        path = cursor.getString(col);
      }
    }
    if( cursor != null )
    {
      cursor.close();
    }

    return path;
  }
}
