package com.talrizo.osyg.video;
public class ScratchLines extends VideoPlayerJobTest {
    @org.junit.BeforeClass
    public static void lines() {
        server.setConfig("cdn", "[{\"name\":\"local\",\"host\":\"127.0.0.1:" + server.getPort() + "\"},{\"name\":\"line 2\",\"host\":\"localhost:" + server.getPort() + "\"}]");
    }
}
