// Stands in for the backend's user record; serialized with the field names of the app's User bean.
package backend;

/** A registered user. The password stays out of every answer (transient). */
public class Account {
    public String userId;
    public String phone;
    public transient String password;
    public String userName = "";
    public String headIcon = "";
    public String sex = "";
    public int birthYear;
    public int age;
    public float height;
    public float weight;
    public float bmi;
    public double gpsX;          // latitude
    public double gpsY;          // longitude
    public long totalSteps;
    public long totalUsedTime;
    public long totalCalorie;
    public long level;
    public long rank;
    public String address = "";
    public String mac = "";
    public long gmtCreate;
    public long gmtModify;
    public String isDeleted = "n";

    public Account(String userId, String phone, String password) {
        this.userId = userId;
        this.phone = phone;
        this.password = password;
        this.gmtCreate = this.gmtModify = System.currentTimeMillis();
    }
}
