/*
 * Holds one user's name, password, user and employee ids, user type and access token as public
 * strings, mirroring the first columns of the INFO table but not its prm_ permission columns;
 * unlike the other models it is not Serializable.
 */
package in.brabevel.pitoneerp.utils.models;

public class UserInfoModel {

    public String username = "";
    public String password = "";
    public String UserId = "";
    public String EmpId = "";
    public String usertype = "";
    public String accessTocken = "";


    /**
     * The constructor overwrites every empty-string default, including with null if null is
     * passed, and its argument order matches the INFO column order after id.
     */
    public UserInfoModel(String username, String password, String userId, String empId, String usertype, String accessTocken) {
        this.username = username;
        this.password = password;
        UserId = userId;
        EmpId = empId;
        this.usertype = usertype;
        this.accessTocken = accessTocken;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getEmpId() {
        return EmpId;
    }

    public void setEmpId(String empId) {
        EmpId = empId;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getAccessTocken() {
        return accessTocken;
    }

    public void setAccessTocken(String accessTocken) {
        this.accessTocken = accessTocken;
    }
}
