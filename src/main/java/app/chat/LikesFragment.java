package app.chat;

import android.os.Bundle;

import drarono.nekuru.R;

import app.util.QuitData;

import app.model.Item;

/**
 * Экран просмото списка лайкнувших пользователей
 */
public class LikesFragment extends UsersLoaderFragment {

    public static LikesFragment newInstance(Item args) {

        LikesFragment fragment = new LikesFragment();

        Bundle b = new Bundle();
        b.putParcelable("arguments", args);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so they are in place when it runs. The first URL loads the first
        // page, the second the following pages.
        fragmentType = QuitData.Screen.FRAGMENT_LIKES;
        urls = new String[] {
                "https://api.example/notsmoke/community/likes/get_likes.php",
                "https://api.example/notsmoke/community/likes/get_likes_next.php"
        };
        title = getString(R.string.likes);

        super.onCreate(savedInstanceState);
    }
}
