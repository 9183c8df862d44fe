package com.talrizo.osyg.training;

import android.content.Intent;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.testing.AppTest;
import org.junit.Test;

public class ExploreTest extends AppTest {
    @Test
    public void explore() {
        HomeActivity home = Trainee.home(server);
        settle();
        System.out.println("== tab0: " + visibleText(home));
        home.findViewById(R.id.tabProgram).performClick();
        settle(); settle();
        System.out.println("== tab1: " + visibleText(home));
        home.findViewById(R.id.tabSong).performClick();
        settle(); settle();
        System.out.println("== tab2: " + visibleText(home));
        home.findViewById(R.id.tabMy).performClick();
        settle();
        System.out.println("== tab3: " + visibleText(home));
    }
}
