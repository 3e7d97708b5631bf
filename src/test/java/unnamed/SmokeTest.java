package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void login() throws Exception {
        Phone.start();
        Phone.waitFor("login form", () -> Phone.current() instanceof javax.microedition.lcdui.Form);
        Phone.screenshot("login");
        Phone.login();
        Thread.sleep(1500);
        Phone.screenshot("rates");
        Phone.menu("Details");
        Thread.sleep(1000);
        Phone.screenshot("details");
    }
}
