precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
varying float vAlpha;

void main()
{
	vec4 t = texture2D(sTex0, vTc);
	gl_FragColor = vec4(t.rgb, t.g * vAlpha);
}
