/*
 * Mutable holder of login parameters that LoginReport reads to build its login event. Most setters
 * store values unchanged. The QoS algorithm is exposed only as a name, and the result code is
 * stored only in mapped form.
 */
package com.netease.nrtc.reporter.login;

public class LoginInfo {
    private String uid;
    private String cid;
    private boolean meetingMode;
    private boolean aRecord;
    private boolean vRecord;
    private int recordType;
    private boolean hostSpeaker;
    private String serverIp;
    /**
     * Raw selector: 0 reads back as GCC, and any other value, e.g. 1 or -1, reads back as BBR.
     */
    private int qosAlgorithm;
    /**
     * Holds the value mapped by setResultCode, never the raw code. It defaults to 0, which reads
     * the same as a 200 response until the setter is called.
     */
    private int result;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isMeetingMode() {
        return meetingMode;
    }

    public void setMeetingMode(boolean meetingMode) {
        this.meetingMode = meetingMode;
    }

    public boolean isARecord() {
        return aRecord;
    }

    public void setARecord(boolean aRecord) {
        this.aRecord = aRecord;
    }

    public boolean isVRecord() {
        return vRecord;
    }

    public void setVRecord(boolean vRecord) {
        this.vRecord = vRecord;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public boolean isHostSpeaker() {
        return hostSpeaker;
    }

    public void setHostSpeaker(boolean hostSpeaker) {
        this.hostSpeaker = hostSpeaker;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getQosAlgorithmName() {
        return qosAlgorithm == 0 ? "GCC" : "BBR";
    }

    public void setQosAlgorithm(int alg) {
        qosAlgorithm = alg;
    }

    public int getResult() {
        return result;
    }

    // 200 -> 0, 101 -> -1, anything else -> -2
    public void setResultCode(int code) {
        if (code == 200) {
            result = 0;
        } else if (code == 101) {
            result = -1;
        } else {
            result = -2;
        }
    }
}
