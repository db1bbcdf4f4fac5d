// Vignette: colour uPars0.rgb, blended in where the vignette image (sTex0) is dark, times
// uPars0.a.
precision mediump float;

uniform sampler2D sTex0;
uniform vec4 uPars0;

varying vec2 vTc;

void main()
{
	gl_FragColor = vec4(uPars0.rgb, (1.0 - texture2D(sTex0, vTc).g) * uPars0.a);
}
