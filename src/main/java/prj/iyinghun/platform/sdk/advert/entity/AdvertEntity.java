/*
 * Groups the data sent with advertising events into register, login and buy sections. Each section
 * is created with the entity, and its fields default to empty strings, false or 0, so they read
 * without null checks.
 */
package prj.iyinghun.platform.sdk.advert.entity;

public class AdvertEntity {

    public Register register = new Register();
    public Login login = new Login();
    public Buy buy = new Buy();

    public static class Register {
        public String type = "";
        public boolean isSuccess = false;
        public boolean isRepeat = false;
    }

    public static class Login {
        public String uid = "";
    }

    public static class Buy {
        public String productName = "";
        public String productID = "";
        public String buyPlatform = "";
        public boolean isSuccess = false;
        public int amount = 0;
    }

}
