/*
 * Holds one message with its sender's name and email and details of a device, as public mutable
 * fields set through the full constructor or assigned directly.
 */
package com.zalrevio.musicplayer.others.objects;

public class MessageObject {
    public String name;
    public String email;
    public String message;
    public int androidVersion;
    public String device;
    public String model;
    public String product;

    public MessageObject(String name, String email, String message, int androidVersion, String device, String model, String product) {
        this.name = name;
        this.email = email;
        this.message = message;
        this.androidVersion = androidVersion;
        this.device = device;
        this.model = model;
        this.product = product;
    }

    /**
     * Leaves every String field null and androidVersion at zero until callers assign them.
     */
    public MessageObject() { }
}
