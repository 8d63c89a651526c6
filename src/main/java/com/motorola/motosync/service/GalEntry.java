package com.motorola.motosync.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the Exchange Global Address List, handed from the EAS service to its clients.
 */
public class GalEntry implements Parcelable {
    public String DisplayName;
    public String Phone;
    public String Office;
    public String Title;
    public String Company;
    public String Alias;
    public String FirstName;
    public String LastName;
    public String HomePhone;
    public String MobilePhone;
    public String EmailAddress;

    public GalEntry() {
    }

    private GalEntry(Parcel in) {
        DisplayName = in.readString();
        Phone = in.readString();
        Office = in.readString();
        Title = in.readString();
        Company = in.readString();
        Alias = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        HomePhone = in.readString();
        MobilePhone = in.readString();
        EmailAddress = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(DisplayName);
        out.writeString(Phone);
        out.writeString(Office);
        out.writeString(Title);
        out.writeString(Company);
        out.writeString(Alias);
        out.writeString(FirstName);
        out.writeString(LastName);
        out.writeString(HomePhone);
        out.writeString(MobilePhone);
        out.writeString(EmailAddress);
    }

    public static final Parcelable.Creator<GalEntry> CREATOR = new Parcelable.Creator<GalEntry>() {
        public GalEntry createFromParcel(Parcel in) {
            return new GalEntry(in);
        }

        public GalEntry[] newArray(int size) {
            return new GalEntry[size];
        }
    };
}
