package fenvavan.dasanysrn.dasscrnshar.dosftss_model;

/**
 * One entry of the overlay's tool menu: the option name the service matches on and its icon.
 */
public class DOSFTSS_DrawOptionModel {
    public String optionName;
    public int imgId;

    public DOSFTSS_DrawOptionModel(String optionName, int imgId) {
        this.optionName = optionName;
        this.imgId = imgId;
    }
}
