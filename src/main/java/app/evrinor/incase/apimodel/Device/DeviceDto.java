/*
 * A device's push messaging registration: the service, its token and the app's package.
 */
package app.evrinor.incase.apimodel.Device;

public class DeviceDto {
    public String type;
    public String token;
    public String package_name;

    public DeviceDto(String type, String token, String package_name) {
        this.type = type;
        this.token = token;
        this.package_name = package_name;
    }
}
