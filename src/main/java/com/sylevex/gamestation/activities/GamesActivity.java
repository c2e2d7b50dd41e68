/*
 * Fetches the item list in the background and hands it back to the main thread, where one shared
 * list feeds two adapters. onCreate builds the horizontal strip and the vertical list around the
 * same contentList instance, so a single addAll followed by two notifyDataSetChanged calls updates
 * both. fetchContent reads the JSON array at api/content under Config.SERVER_URL with Gson. Any IO
 * or runtime failure becomes a null result, which showContent turns into a failure message in the
 * status text instead of a list.
 */
package com.sylevex.gamestation.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylevex.gamestation.Config;
import com.sylevex.gamestation.R;
import com.sylevex.gamestation.adapters.ContentAdapter;
import com.sylevex.gamestation.adapters.ContentHorizentalAdapter;
import com.sylevex.gamestation.models.ContentModel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the content server's items in a horizontal strip above a vertical list.
 */
public class GamesActivity extends AppCompatActivity {

    /** The signed-in user's role; no sign-in service is rebuilt, so it stays "Not Login". */
    public static String user_role_id = "Not Login";

    /**
     * Handed to both adapters as the same instance, so anything added here shows in both views; it
     * only grows, by one addAll per successful load.
     */
    private final List<ContentModel> contentList = new ArrayList<>();
    private ContentHorizentalAdapter horizontalAdapter;
    private ContentAdapter listAdapter;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        // The status text stays on screen until content arrives and is hidden only on success.
        status = findViewById(R.id.tv_games_status);

        RecyclerView horizontal = findViewById(R.id.rv_games_horizontal);
        horizontal.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        horizontalAdapter = new ContentHorizentalAdapter(this, contentList);
        horizontal.setAdapter(horizontalAdapter);

        RecyclerView list = findViewById(R.id.rv_games_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ContentAdapter(this, contentList);
        list.setAdapter(listAdapter);

        // Starts the load only after both adapters exist, since showContent notifies them.
        loadContent();
    }

    private void loadContent() {
        // Views and adapters may only be touched on the UI thread, so the result is posted back
        // through a handler on the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ContentModel> items = null;
                // IOException covers connection errors and non-200 replies; RuntimeException
                // covers malformed JSON, which Gson reports as an unchecked exception.
                try {
                    items = fetchContent();
                } catch (IOException | RuntimeException e) {
                    // items stays null: the failure is shown below
                }
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables, and items is reassigned inside the try.
                final List<ContentModel> result = items;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent(result);
                    }
                });
            }
        }).start();
    }

    private List<ContentModel> fetchContent() throws IOException {
        // The path is appended directly, so SERVER_URL needs its trailing slash, as the default
        // has.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.SERVER_URL + "api/content").openConnection();
        try {
            // Any status other than 200 is thrown as an IOException such as "HTTP 404", which
            // loadContent turns into a null result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The TypeToken keeps the generic element type, so Gson builds ContentModel
                // objects rather than maps; an empty body or a JSON null yields null here, which
                // showContent treats as a failure.
                return new Gson().fromJson(reader, new TypeToken<List<ContentModel>>() {}.getType());
            }
        } finally {
            // Runs after the reader is closed, whether parsing succeeded or threw.
            connection.disconnect();
        }
    }

    private void showContent(List<ContentModel> items) {
        // A null result stands for any failure in fetchContent; the status view then shows the
        // failure text and stays visible.
        if (items == null) {
            status.setText(R.string.txt_content_load_failed);
            return;
        }
        // An empty list still hides the status, which leaves both views empty.
        status.setVisibility(View.GONE);
        contentList.addAll(items);
        horizontalAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }
}
