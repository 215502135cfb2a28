package app.evrinor.incase.apimodel.Device;

public class DeviceDto {
}
