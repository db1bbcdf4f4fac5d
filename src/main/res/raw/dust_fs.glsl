precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	vec4 t = texture2D(sTex0, vTc);
	gl_FragColor = vec4(t.rgb * vColor.rgb, t.g * vColor.a);
}
