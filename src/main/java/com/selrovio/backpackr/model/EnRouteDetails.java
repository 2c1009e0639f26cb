/*
 * Mutable bean of five independent string fields, each read and written by a plain getter and
 * setter pair with no conversion or checks. It declares no constructor, so every field stays null
 * until its setter is called. Unlike City or Exclusive, it is not Serializable.
 */
package com.selrovio.backpackr.model;

public class EnRouteDetails {
   String flagUrl,routeLocation,roputeDate, enrouteNumber, nackperEnroute;

    public String getFlagUrl() {
        return flagUrl;
    }

    public void setFlagUrl(String flagUrl) {
        this.flagUrl = flagUrl;
    }

    public String getRouteLocation() {
        return routeLocation;
    }

    public void setRouteLocation(String routeLocation) {
        this.routeLocation = routeLocation;
    }

    public String getRoputeDate() {
        return roputeDate;
    }

    public void setRoputeDate(String roputeDate) {
        this.roputeDate = roputeDate;
    }

    public String getEnrouteNumber() {
        return enrouteNumber;
    }

    public void setEnrouteNumber(String enrouteNumber) {
        this.enrouteNumber = enrouteNumber;
    }

    public String getNackperEnroute() {
        return nackperEnroute;
    }

    public void setNackperEnroute(String nackperEnroute) {
        this.nackperEnroute = nackperEnroute;
    }
}
