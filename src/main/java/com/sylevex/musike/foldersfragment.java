/*
 * Lets the user browse external storage folder by folder and act on audio files and folders. Only
 * non-hidden subfolders that the media store reports as holding audio are shown, along with
 * non-hidden files that have an audio extension. The list starts as one entry for the storage
 * root. Tapping a folder calls RefreshList, which builds a sorted list with getFolderList and
 * swaps in a new FolderAdaptor; tapping a file queues the current folder's songs. mCurrentFolder
 * and backExit are shared by RefreshList, goBack and getFolderList, so back presses climb to the
 * parent, then to the single root entry, then out. Menu actions load songs through
 * MediaStoreHelper and pass them to queue, share, playlist, tag, delete and ringtone helpers.
 */
package com.sylevex.musike;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.ArtistDetailsActivity;
import com.sylevex.musike.Activity.RingToneActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the adapter's click and menu callback and as the listener for menuActions results, so
 * the adapter and the delete and tag actions call back into this instance.
 */
public class foldersfragment extends Fragment implements FolderAdaptor.ClickAndMenuInterface, menuActions.onMenuActionCompleteListener {
    private final String TAG = "fragment_folders";
    /**
     * External storage path, used as both name and path of the root entry and as the point where
     * goBack stops climbing.
     */
    private String mRootPath;
    /**
     * Entries currently shown; click and menu positions index into it, so it must be the list the
     * current adapter was built with.
     */
    private ArrayList<FolderData> mFolderList;
    private ListView mListView;
    /**
     * Folder whose contents are listed; song loading for file taps and Play, and every post-action
     * reload, use its path.
     */
    private File mCurrentFolder;
    private FolderAdaptor adapter;
    /**
     * True while only the root entry is shown, so the next back press leaves; getFolderList clears
     * it on any directory listing and loadRootPath sets it again.
     */
    private boolean backExit = true;



    public foldersfragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        Log.d(TAG, "On Create Folder Fragment");
        mRootPath = Environment.getExternalStorageDirectory().toString();
        mFolderList = new ArrayList<>();
        // The first screen is one folder entry for the storage root, so tapping it opens the root
        // listing.
        mFolderList.add(new FolderData(mRootPath,mRootPath,false));
        mListView = view.findViewById(R.id.simpleListView);
        adapter = new FolderAdaptor(view.getContext(),mFolderList,this, mRootPath);
        mListView.setAdapter(adapter);
        mCurrentFolder = new File(mRootPath);

        // setNestedScrollingEnabled exists only from API level 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Fields are dropped with the view; goBack checks mCurrentFolder for null, so a later back
        // press does not navigate.
        mListView = null;
        mRootPath = null;
        mFolderList = null;
        adapter = null;
        mCurrentFolder = null;
        super.onDestroyView();
        Log.d(TAG, "Destroyed View");
    }


    @Override
    public void OnFolderItemClick(int position) {
        String path = mFolderList.get(position).getFilePath();
        FolderData data = mFolderList.get(position);


        Log.d(TAG, "File Path: " + path);

        // A file starts the songs loaded for the current folder at the tapped file's index, and
        // nothing plays if none load. Example: if a.mp3 then b.mp3 load, tapping b.mp3 starts at
        // index 1.
        if(data.getIsFile())
        {
            ArrayList<SongsData> songsDataArrayList = new ArrayList<>();
            if(MediaStoreHelper.GetAllMediaMp3Files(getContext(), mCurrentFolder.getPath(), songsDataArrayList)>0)
                   NowPlayingHelper.buildFreshQueue(songsDataArrayList,getPositionbyPath(songsDataArrayList,path),false,true);
        }else{

            // A folder is opened; if it has nothing to list, RefreshList climbs back up instead.
            RefreshList(path);
        }
    }

    public void RefreshList(String path)
    {
        ArrayList<FolderData> tempFolderList = getFolderList(path);

        // An empty result means nothing to show, so the path becomes current and goBack climbs
        // from it. For /root/Empty it refreshes /root; for the root itself it returns to the
        // single root entry. A chain of empty parents is climbed one RefreshList call at a time.
        if(tempFolderList.size()>0) {

            mFolderList = tempFolderList;
            mCurrentFolder = new File(path);
            // A new adapter is built around the new list, so the adapter and mFolderList keep
            // referring to the same list.
            adapter = new FolderAdaptor(getContext(), mFolderList, this, mRootPath);
            mListView.setAdapter(adapter);
            Log.d(TAG, "Current Path is: " + path);
        }else
        {
            mCurrentFolder = new File(path);
            Log.d(TAG, "Current Path is back: " + path);
            goBack();
        }
    }

    private int getPositionbyPath(ArrayList<SongsData> songs, String filePath)
    {
        // Defaults to 0, so a path that matches no song starts at the first song. A compareTo
        // result of 0 means an exact, case-sensitive match on the song's data path.
        int pos = 0;
        for(int counter = 0; counter< songs.size();counter++)
        {
            if(songs.get(counter).getData().compareTo(filePath)==0) {
                pos = counter;
                break;
            }
        }
        return  pos;
    }

    @Override
    public void onMenuAction(int pos, int menuActionId) {
        FolderData folderData = mFolderList.get(pos);
        ArrayList<SongsData> songs = new ArrayList<>();
        int songCount = 0;
        Log.d(TAG, Integer.toString(pos));
        // Play on a file loads the whole current folder so the queue continues past that file.
        // Every other action on a file uses that file alone, and a folder loads the songs under
        // its own path.
        if(folderData.getIsFile())
        {
            if(menuActionId == R.id.itemPlay)
                songCount =MediaStoreHelper.GetAllMediaMp3Files(getContext(),mCurrentFolder.getPath(),songs);
            else
                songCount =MediaStoreHelper.getSongbyFile(getContext(),folderData.getFilePath(),songs);
        }else {
            songCount = MediaStoreHelper.GetAllMediaMp3Files(getContext(), folderData.getFilePath(), songs);
        }

        // Returning here when nothing loaded lets each case below read songs.get(0) without an
        // empty check.
        if(songCount <= 0)
        {
            Toast.makeText(getContext(),"Unable to Perform requested operation",Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Songs list is 0");
            return;
        }


        switch (menuActionId) {
            case R.id.itemPlay:
                Log.d(TAG, "item 1 clicked");
                Log.d(TAG, "Name: " + songs.get(0).getSongName());

                // A file starts the queue at that file in the loaded songs, found by its path; a
                // folder's path matches no song, so a folder starts at its first song.
                NowPlayingHelper.buildFreshQueue(songs, getPositionbyPath(songs, folderData.getFilePath()), false, true);
                break;
            case R.id.itemShare:
                Log.d(TAG, "item 2 clicked");
                // One song goes through the single-path share overload, several through the list
                // overload.
                if (songCount == 1)
                    UtilHelper.shareMusic(songs.get(0).getData(), getContext());
                else {
                    ArrayList<String> songFilePaths = new ArrayList<String>();
                    for(SongsData songsData : songs)
                        songFilePaths.add(songsData.getData());
                    UtilHelper.shareMusic(songFilePaths, getContext());
                }
                break;

            // Album and artist come from the first loaded song only; for a folder that is
            // whichever song the helper returned first.
            case R.id.itemGoAlbum:
                OnGoToAlbumn(songs.get(0));
                break;
            case R.id.itemGoArtist:
                OnGoToArtist(songs.get(0));
                break;
            case R.id.itemPlayNext:
                Log.d(TAG, "Play Next clicked");
                Log.d(TAG, "Name: " + songs.get(0).getSongName());

                NowPlayingHelper.playNext(songs);
                Toast.makeText(getContext(),"Added to Queue",Toast.LENGTH_SHORT).show();
                break;
            case R.id.itemAddQueue:
                NowPlayingHelper.addToQueue(songs);
                Toast.makeText(getContext(),"Added to Queue",Toast.LENGTH_SHORT).show();
                break;
            case R.id.itemAddPlayList:
                Log.d(TAG, "Add to Play List Clicked");
                menuActions actions = new menuActions();
                // Media store ids, in load order, for AddSongtoPlayList.
                long []  songId = new long[songs.size()];
                int cnt =0;

                for(SongsData songsData: songs)
                {
                    songId[cnt] = songsData.getId();
                    cnt++;
                }
                actions.AddSongtoPlayList(getContext(),songId);
                break;

            case R.id.itemDelete:
                Log.d(TAG, "delete from device clicked");
                // Delete and tag editing apply only to a file and do nothing for a folder. Passing
                // this and the action id makes menuActions report back through
                // onMenuActionComplete.
                if(folderData.getIsFile()) {
                    menuActions deleteSong = new menuActions(this, R.id.itemDelete);
                    Log.d(TAG, songs.get(0).getData());
                    deleteSong.RemoveSongFromDevice(getContext(), songs.get(0).getId(), songs.get(0).getData());
                }
                break;
            case R.id.itemEditTag:
                Log.d(TAG, "Edit Tag clicked");
                if(folderData.getIsFile()) {
                    menuActions updateSongTag = new menuActions(this, R.id.itemEditTag);
                    updateSongTag.UpdateSongInfo(getContext(), songs.get(0).getSongName(), songs.get(0).getArtist(), songs.get(0).getId());
                }
                break;
            case R.id.itemSetRingTone:
                // Uses the first loaded song, which for a file is that file.
                RingToneActivity.setRingToneChoice(getContext(), songs.get(0).getId(),songs.get(0).getData());
                break;
            default:
                Log.d(TAG, "no item clicked");
                break;

        }

    }

    @Override
    public void onMenuActionComplete(int result, int id) {
        // A result at or below 0 counts as failure. On success the current folder is reloaded so
        // the list matches storage again.
        switch (id)
        {
            case R.id.itemEditTag:
                if(result <=0)
                {
                    Toast.makeText(getContext(),"Unable to Edit Media",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), "Media Tag Updated",Toast.LENGTH_SHORT).show();
                    RefreshList(mCurrentFolder.getPath());
                }
                break;
            case R.id.itemDelete:
                if(result <=0)
                {
                    Toast.makeText(getContext(),"Unable to Delete Media",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), "Media Deleted",Toast.LENGTH_SHORT).show();
                    RefreshList(mCurrentFolder.getPath());
                }
                break;
        }
    }

    private void loadRootPath()
    {
        // Clears the list in place and builds a fresh adapter. mCurrentFolder returns to the root
        // so a back press from here passes the root check.
        mFolderList.clear();
        mFolderList.add(new FolderData(mRootPath,mRootPath,false));
        adapter = new FolderAdaptor(getContext(),mFolderList,this, mRootPath);
        mListView.setAdapter(adapter);
        mCurrentFolder = new File(mRootPath);
    }

    // Returns false when the back press should leave this fragment.
    public boolean goBack()
    {
        Log.d(TAG,"Go Back In Fragment");

        // Without a current folder, true is returned so the back press stays here without
        // navigating.
        if(mCurrentFolder == null)
            return  true;

        String parent = mCurrentFolder.getParent(), current = mCurrentFolder.getPath();
        Log.d(TAG, "Parent : " + parent);
        Log.d(TAG, "Root path is: " + mRootPath);
        // With only the root entry shown there is nothing to climb to, so the caller may leave.
        if(backExit) {
            return false;
        }
        // At the root listing, back returns to the single root entry and sets backExit, so a
        // second press leaves. Trace: in /root/Music, back refreshes /root, back shows the root
        // entry, back returns false.
        if(current.equals(mRootPath)) {
            Log.d(TAG, "Parent is root path");

            loadRootPath();
            backExit = true;
        }else {
            RefreshList(parent);
        }
        return  true;
    }

    private ArrayList<FolderData> getFolderList(String path)
    {
        int count = 0;
        File directory = new File(path);
        ArrayList<FolderData> folderList = new ArrayList<>();

        // A file path yields an empty list and leaves backExit unchanged.
        if(directory.isFile())
            return  folderList;

        File[] files = directory.listFiles(new AudioFilter());
        // listFiles gives null when the path cannot be listed as a directory; treating that as no
        // entries makes RefreshList climb.
        if(files == null)
            files = new File[0];
        folderList.clear();
        Log.d(TAG,"Folder list cnt: " + files.length);
        for (int counter =0;counter < files.length;counter++) {
            if (files[counter].isDirectory()) {

               // A folder is listed only if the media store has an audio row somewhere under it;
               // the LIKE pattern also matches deeper subfolders.
               count = getAudioFileCount(files[counter].getAbsolutePath());

               if(count != 0)
                   folderList.add(new FolderData(files[counter].getName(),files[counter].getPath(),false));
            }else
            {
                // Files reaching here already passed AudioFilter's extension check.
                if(files[counter].isFile())
                    folderList.add(new FolderData(files[counter].getName(),files[counter].getPath(),true));
            }
        }
        // Sorts folders before files and then by name, as FolderData.compareTo defines.
        if(folderList.size() > 0)
            Collections.sort(folderList);

        Log.d(TAG,"Total List count : " + folderList.size());
        // Any directory listing, even an empty one, makes back climb rather than exit.
        backExit = false;
        return folderList;
    }

    /**
     * Counts media store audio rows whose DATA path lies under folderPath. A % or _ in the path
     * acts as a wildcard.
     */
    private int getAudioFileCount(String folderPath)
    {
        final String[] projection = new String[]{
                MediaStore.Audio.Media.DATA
        };

        final String where = MediaStore.Audio.Media.DATA + " like ?";
        final String[] selectionArgs = new String[] {
                folderPath+"/%"
        };

        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, selectionArgs, null);
        // A null cursor from the provider counts as no audio.
        if(cursor == null)
            return 0;
        else {
            int audioCount = cursor.getCount();
            // Only the row count is needed, so the cursor is closed right after reading it.
            cursor.close();
            return audioCount;
        }
    }


    /**
     * Keeps non-hidden directories and non-hidden files whose lower-cased name ends in a listed
     * extension; hidden entries of either kind are dropped.
     */
    public class AudioFilter implements FileFilter
    {
        private final String[] extension = { ".aac", ".mp3", ".wav",".ogg",".midi",".3gp",".m4a",".amr",".flac"};

        @Override
        public boolean accept(File pathname) {

            if((pathname.isDirectory()) && (pathname.isHidden() == false))
                return true;

            if((pathname.isFile()) && (pathname.isHidden() == false))
            {
                // Lower-casing makes the match case-insensitive: Song.MP3 passes as song.mp3.
                String name = pathname.getName().toLowerCase();

                for(String fileExt : extension)
                {
                    if(name.endsWith((fileExt)))
                        return true;
                }
            }

            return false;
        }
    }

    /**
     * One list row holding a display name, a full path and whether it is a file.
     */
    public class FolderData implements Comparable<FolderData>{
        private  String fileName;
        private String filePath;
        private  boolean isFile;

        public  FolderData(String fileName, String filePath, boolean isFile)
        {
            this.fileName = fileName;
            this.filePath = filePath;
            this.isFile = isFile;
        }

        public String getFileName()
        {
            return  fileName;
        }

        public String getFilePath()
        {
            return  filePath;
        }

        public boolean getIsFile()
        {
            return  this.isFile;
        }

        /**
         * Folders order before files, and entries of the same kind order by String.compareTo on
         * the name, which is case-sensitive: Zoo sorts before alpha.
         */
        @Override
        public int compareTo(FolderData folderData) {

            if((folderData.getIsFile()) && (this.getIsFile() == false))
                return -1;

            if((folderData.getIsFile() == false) && (this.getIsFile()))
                return 1;

            if (((folderData.getIsFile()) && (this.getIsFile())) || ((folderData.getIsFile() == false) && (this.getIsFile()== false)))
                return this.fileName.compareTo(folderData.fileName);

            return 0;
        }
    }

    /**
     * Opens album details with the album's id, name and art path as extras; request code 11 lets
     * onActivityResult recognise the return.
     */
    public void OnGoToAlbumn(SongsData currSong) {
        Intent intent;
        long albumnId = currSong.getAlbumId();
        String albumnArt = MediaStoreHelper.GetAlbumArt(getContext(),albumnId);
        String albumnName = currSong.getAlbumnName();

        intent = new Intent(getContext(), AlbumnDetailsActivity.class);
        intent.putExtra("albumnId", albumnId);
        intent.putExtra("albumnName", albumnName);
        intent.putExtra("albumnArt", albumnArt);

        startActivityForResult(intent,11);

    }

    /**
     * Opens artist details with id and name as extras under request code 12.
     */
    public void OnGoToArtist(SongsData currSong) {
        Intent intent;

        String artistName = currSong.getArtist();
        long artistId = currSong.getArtistId();

        intent = new Intent(getContext(), ArtistDetailsActivity.class);
        intent.putExtra("artistId", artistId);
        intent.putExtra("artistName", artistName);
        startActivityForResult(intent,12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG,"OnActivity Result");
        // Only a RESULT_OK return from the album or artist screen with Refresh set to true reloads
        // the current folder.
        if(requestCode != 11 && requestCode != 12)
            return;

        if(resultCode != Activity.RESULT_OK)
            return;

        boolean fRefresh = data.getBooleanExtra("Refresh",false);

        if(fRefresh)
        {
            Log.d(TAG,"Refresh List");
            RefreshList(mCurrentFolder.getPath());
        }

    }
}
