/*
 * Holds one server's connection settings (name, address, port, login, password, on flag) and
 * carries them between screens and services by Java serialization or an Android Parcel. The Parcel
 * form holds only name, ip, port, login, password and the on flag. serverOn is set from run just
 * before it is written, and the Parcel constructor derives run back from it. Nested comparators
 * order servers by address, read as a number, or by name ignoring case, each ascending or
 * descending. The two setServer methods fill the fields from an edit form or from backup values.
 */
package com.cyrivik.linia.settingsServerPackage;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

public class Server implements Serializable, Parcelable {

    /**
     * Fixed, so streams written earlier still deserialize while the fields stay compatible.
     */
    private static final long serialVersionUID = 3384176582685250652L;
    public String name = "";
    public String ip = "192.168.1.0";
    public String port = "9786";
    public String login = "admin";
    public String password = "";
    public String parent = "";
    // запущен или нет
    public boolean run = true;

    // поддерживает ли архив
    public boolean archiveSup = false;

    private long ipInt = 0;

    /**
     * Must read in the same order writeToParcel writes, and run is true only when the int is 1.
     * parent and archiveSup are not in the Parcel and keep their initial values.
     */
    protected Server(Parcel in) {
        name = in.readString();
        ip = in.readString();
        port = in.readString();
        login = in.readString();
        password = in.readString();
        serverOn = in.readInt();
        run = serverOn == 1;
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    /**
     * Swaps the arguments to compareLong, so higher addresses come first.
     */
    public static class ServerComparatorIpDec implements Comparator<Server> {
        @Override
        public int compare(Server lhs, Server rhs) {
            long i = strToLong(lhs.getIp());
            long j = strToLong(rhs.getIp());
            return compareLong(j, i);
        }
    }

    public static class ServerComparatorIp implements Comparator<Server> {
        @Override
        public int compare(Server lhs, Server rhs) {
            long i = strToLong(lhs.getIp());
            long j = strToLong(rhs.getIp());
            return compareLong(i, j);
        }
    }

    public static class ServerComparatorNameDec implements Comparator<Server> {
        @Override
        public int compare(Server lhs, Server rhs) {
            return rhs.getName().compareToIgnoreCase(lhs.getName());
        }
    }

    public static class ServerComparatorName implements Comparator<Server> {
        @Override
        public int compare(Server lhs, Server rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    public Server() {
    }

    public String getKey() {
        return getUrlPort() + getLogin();
    }

    // Each part counts as a number, so 10.0.0.9 comes before 10.0.0.10 and 10.0.1.2 after both.
    private static long strToLong(@NonNull String ip) {
        long result = 0;
        for (String part : ip.split("[.:]"))
            result = result * 256 + Long.parseLong(part);
        return result;
    }

    /**
     * Compares instead of subtracting, so the sign stays right when the difference of two
     * addresses does not fit in an int.
     */
    private static int compareLong(long i, long j) {
        if (i == j) {
            return 0;
        }
        if (i > j) {
            return 1;
        }
        return -1;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * 1 means on. run mirrors it, and writeToParcel and toString set it back from run.
     */
    public int serverOn = 1;

    // для создания или редактирования сервера
    public void setServer(String[] arg) {
        // arg holds name, ip, port, login, password and on flag in that order. Spaces are removed
        // from the address.
        ip = arg[1].replace(" ", "");
        // A name that is empty or a single space falls back to the address.
        name = arg[0].equals("") || arg[0].equals(" ") ? ip : arg[0];
        port = arg[2];
        // Shadows the field, and a port that does not parse stays 80.
        int port = 80;
        try {
            port = Integer.parseInt(arg[2]);
        } catch (Exception e) {
        }

        // Ports above 65535 are clamped: "70000" is stored as "65535" and "abc" as "80".
        this.port = String.valueOf(port > 65535 ? 65535 : port);

        login = arg[3];
        password = arg[4];

        // arg[5] is parsed with no guard, so a non-numeric flag throws NumberFormatException after
        // the other fields are already set.
        serverOn = Integer.parseInt(arg[5]);
        run = serverOn == 1;
    }

    // для создания или редактирования сервера, работа через бекап
    public Server setServer(String name, String ip, String port, String login, String password, int serverOn) {
        // Unlike the array version, stores the values as given, with no space removal or port
        // check, and returns this for chaining.
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.login = login;
        this.password = password;

        this.serverOn = serverOn;
        this.run = serverOn == 1;

        return this;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // archiveSup is always false after deserialization, whatever was stored. A stream without
        // parent leaves it null, so it becomes empty.
        archiveSup = false;
        if (parent == null) {
            parent = "";
        }
    }


    public String getUrlPort() {
        return ip + ":" + port;
    }

    public int getServerOn() {
        return serverOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeString(port);
        dest.writeString(login);
        dest.writeString(password);
        // Syncs serverOn from run first, so the Parcel carries the current run state.
        serverOn = run ? 1 : 0;
        dest.writeInt(serverOn);
    }

    private int connect_ = 0;

    public int getConnect() {
        return connect_;
    }

    public void setConnect(int connect) {
        connect_ = connect;
    }

    @Override
    public String toString() {
        serverOn = run ? 1 : 0;

        return getName() + " " + getIp() + ":" + getPort() + "@" + getLogin() + ":" +
                getPassword() + ":" + String.valueOf(serverOn);
    }
}
