package com.talrizo.osyg.video;

import com.talrizo.osyg.testing.AppTest;

/** Base of this area's tests. */
public abstract class VideoTest extends AppTest {
}
